package cn.finalteam.rxgalleryfinal.bean;

/**
 * Stand-in for RxGalleryFinal's single-pick result (not served): the picked file.
 */
public class ImageCropBean extends MediaBean {
}
