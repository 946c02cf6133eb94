/*
 * Lazily created singleton that opens the RxGalleryFinal gallery in three modes: one image with
 * cropping, one video, or several images or videos. Single selections reach
 * ImagePickerCallback.onPhotoSelected through radioResult. Crop output arrives separately at
 * onCropResult through the listener set on RxGalleryListener's shared instance. Multiple
 * selections go to OnMediaPickListener. Every mode loads thumbnails with Glide.
 */
package com.welverex.sns.picker;

import android.app.Activity;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

/**
 * 相册选择 (RxGalleryFinal): 裁剪头像、单选视频、多选视频
 */
public class ImagePicker {

    private static ImagePicker instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * 单选一张图片并按给定宽高裁剪, 裁剪后的文件经 onCropResult 返回
     */
    public void selectCroppedImage(Activity activity, final ImagePickerCallback callback, float width, float height) {
        // Set on RxGalleryListener's single shared instance, so each call replaces the previous
        // crop callback. It is set before the gallery opens so the crop result can reach it.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                callback.onCropResult(t);
            }

            @Override
            public boolean isActivityFinish() {
                return true;
            }
        });
        // The casts truncate the size; for example, 300.8f becomes 300.
        RxGalleryFinal.with(activity)
                .image()
                .radio()
                .crop()
                .cropMaxResultSize((int) width, (int) height)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(radioResult(callback))
                .openGallery();
    }

    public void selectVideo(Activity activity, ImagePickerCallback callback) {
        // No crop listener is set here, so only onPhotoSelected reports the chosen video.
        RxGalleryFinal.with(activity)
                .video()
                .radio()
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(radioResult(callback))
                .openGallery();
    }

    /**
     * 多选, mediaType 1 为视频, 其余为图片
     */
    public void openGallery(Activity activity, int maxSize, final OnMediaPickListener listener, int mediaType) {
        RxGalleryFinal gallery = RxGalleryFinal.with(activity);
        // For example, mediaType 1 picks videos, while 0 or 2 both pick images.
        if (mediaType == 1) {
            gallery.video();
        } else {
            gallery.image();
        }
        gallery.multiple()
                .maxSize(maxSize)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent event) {
                        listener.onMediaPicked(event);
                    }
                })
                .openGallery();
    }

    /**
     * Shared by both single-selection modes, so each forwards its radio event the same way.
     */
    private RxBusResultDisposable<ImageRadioResultEvent> radioResult(final ImagePickerCallback callback) {
        return new RxBusResultDisposable<ImageRadioResultEvent>() {
            @Override
            protected void onEvent(ImageRadioResultEvent event) {
                callback.onPhotoSelected(event);
            }
        };
    }

    public interface ImagePickerCallback {
        void onPhotoSelected(ImageRadioResultEvent result);

        void onCropResult(Object result);
    }

    public interface OnMediaPickListener {
        void onMediaPicked(ImageMultipleResultEvent result);
    }
}
