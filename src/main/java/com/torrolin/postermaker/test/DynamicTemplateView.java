package com.torrolin.postermaker.test;

import android.content.Context;
import android.util.AttributeSet;

import com.torrolin.postermaker.main.ImageViewForGlide;
import com.torrolin.postermaker.main.PosterActivity;

import app.render.PosterRenderer;
import database.AppDatabase;
import database.TemplateItem;

import java.util.HashMap;

/**
 * A thumbnail that Glide fills, or that draws a template with its layers itself.
 */
public class DynamicTemplateView extends ImageViewForGlide {

    public DynamicTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the template and its stored layers through PosterRenderer, cellSize pixels wide.
     */
    public void loadTemplate(Context context, int cellSize, int density, TemplateItem item) {
        AppDatabase db = AppDatabase.getInstance(context);
        HashMap<Float, Object> layers = db.getLayers(item.getId());
        db.close();
        int[] size = PosterActivity.posterSize(item.getRatio());
        PosterRenderer renderer = new PosterRenderer(context, size[0], size[1]);
        setImageBitmap(renderer.renderPoster(item, layers, Math.max(1, cellSize * 100 / size[0])));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
