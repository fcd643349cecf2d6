/*
 * Supplies the banner one ImageView per page: createView builds it, scaled to fit whole and
 * centred, and UpdateUI later puts that page's bitmap in it, so createView must run first.
 */
package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * One page of the first-use guide banner: the guide picture.
 */
public class UseBikeHelper implements Holder<Bitmap> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Bitmap data) {
        imageView.setImageBitmap(data);
    }
}
