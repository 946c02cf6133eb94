/*
 * Reuses the cover-changing screen for the avatar, swapping in the intent's current image, request
 * field, result key and title.
 */
package com.welverex.sns.activity;

import com.welverex.sns.R;

/**
 * 更换头像: 同更换封面, 以 avatar 提交, 新地址以 imageUrl 返回
 */
public class PersonImageActivity extends CoverBackgroundActivity {

    @Override
    protected void initBeforeBind() {
        // Parent setup runs first, so the four assignments below are the values left in place.
        super.initBeforeBind();
        imageUrl = getIntent().getStringExtra("user_avator");
        paramName = "avatar";
        resultName = "imageUrl";
        titleRes = R.string.person_image_text;
    }
}
