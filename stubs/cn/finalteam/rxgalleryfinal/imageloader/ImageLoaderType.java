package cn.finalteam.rxgalleryfinal.imageloader;

/**
 * Stand-in for RxGalleryFinal's thumbnail loaders (not served); the stand-in gallery lists names.
 */
public enum ImageLoaderType {
    GLIDE
}
