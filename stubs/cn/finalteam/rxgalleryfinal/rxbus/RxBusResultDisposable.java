package cn.finalteam.rxgalleryfinal.rxbus;

/**
 * Stand-in for RxGalleryFinal's result subscriber (not served): receives the gallery's result.
 */
public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T t);

    public void onNext(T t) {
        onEvent(t);
    }
}
