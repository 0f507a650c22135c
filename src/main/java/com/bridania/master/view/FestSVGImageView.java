/*
 * An image view that loads an SVG from the app's assets off the main thread, rasterizes it into a
 * bitmap and shows it. Each constructor looks up View.setLayerType by reflection into a static
 * field. The attribute-reading constructors then read FestView colors, images, flags and tint mode
 * into fields. If an svg attribute is present they start an SvgLoadTask. The task parses and
 * renders the SVG to a Picture in the background. Back on the main thread it switches the view to
 * a software layer, draws the picture into an ARGB_8888 bitmap, sets that as the image and then
 * calls the superclass's applyAttrs.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FestSVGImageView extends FestImageView {

    private int _selectedColor;
    private int _tintColor;

    // View.setLayerType looked up by reflection
    private static Method layerTypeMethod;

    public static final int NO_VAL = -1;

    private Drawable image;
    private Drawable selectedImage;
    private String pendingTintColorName = null;
    private String pendingSelectedColorName = null;
    private boolean isSelector2 = false;
    private boolean applyColorToImage2 = false;
    private boolean applyColorToBackground2 = false;
    private PorterDuff.Mode tintMode2 = PorterDuff.Mode.SRC_ATOP;

    public FestSVGImageView(Context context) {
        // A view built in code reads no attributes and shows no SVG until setImageAsset is called.
        super(context);

        try {
            final Class[] argTypes = new Class[]{int.class, Paint.class};
            layerTypeMethod = View.class.getMethod("setLayerType", argTypes);
        } catch (NoSuchMethodException nsme) {
            // Can't proceed;
        }
    }

    public FestSVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        try {
            final Class[] argTypes = new Class[]{int.class, Paint.class};
            layerTypeMethod = View.class.getMethod("setLayerType", argTypes);
        } catch (NoSuchMethodException nsme) {
            // Can't proceed;
        }

        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    public FestSVGImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            final Class[] argTypes = new Class[]{int.class, Paint.class};
            layerTypeMethod = View.class.getMethod("setLayerType", argTypes);
        } catch (NoSuchMethodException nsme) {
            // Can't proceed;
        }

        if (!isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FestView);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.FestView_tintColor) {
                // Colors here are read with getColor, which accepts color literals and color
                // resource references, unlike the string parsing in the layout views.
                this._tintColor = a.getColor(R.styleable.FestView_tintColor, PreferencesFactory.getActiveAppPreferences().getAccentColor());
            } else if (attr == R.styleable.FestView_selectedColor) {
                _selectedColor = a.getColor(
                        R.styleable.FestView_selectedColor,
                        getResources().getColor(
                                R.color.main_selected_color));
            } else if (attr == R.styleable.FestView_image) {
                this.image = a.getDrawable(R.styleable.FestView_image);
            } else if (attr == R.styleable.FestView_selectedImage) {
                this.selectedImage = a.getDrawable(R.styleable.FestView_selectedImage);
            } else if (attr == R.styleable.FestView_applyColorToBackground) {
                this.applyColorToBackground2 = a.getBoolean(R.styleable.FestView_applyColorToBackground, false);
            } else if (attr == R.styleable.FestView_applyColorToImage) {
                this.applyColorToImage2 = a.getBoolean(R.styleable.FestView_applyColorToImage, false);
            } else if (attr == R.styleable.FestView_isSelector) {
                this.isSelector2 = a.getBoolean(R.styleable.FestView_isSelector, false);
            } else if (attr == R.styleable.FestView_festTintMode) {
                // Here the default is SRC_ATOP, and the text must contain the mode_multiply string
                // to get MULTIPLY. This is the reverse of the layout views.
                if (a.getString(R.styleable.FestView_festTintMode).contains(context.getResources().getString(R.string.mode_multiply))) {
                    tintMode2 = PorterDuff.Mode.MULTIPLY;
                } else {
                    tintMode2 = PorterDuff.Mode.SRC_ATOP;
                }
            }
        }

        try {
            // The svg path is read after the loop. The finally block recycles the TypedArray even
            // if starting the load throws.
            String assetPath = a.getString(R.styleable.FestView_svg);
            if (assetPath != null) {
                setImageAsset(assetPath);
            }
        } finally {
            a.recycle();
        }
    }

    public void setImageAsset(String assetPath) {
        // Each call starts a new task and returns at once; the image arrives later.
        // AsyncTask.execute must be called on the main thread. With several calls in flight, the
        // task that finishes last sets the image.
        new SvgLoadTask().execute(assetPath);
    }

    private final class SvgLoadTask extends AsyncTask<String, Integer, Picture> {

        @Override
        protected final Picture doInBackground(String... assetPaths) {
            return renderSvg(assetPaths);
        }

        @Override
        protected final void onPostExecute(Picture result) {
            // A null picture means rendering failed: the view keeps its current image and
            // applyAttrs is not called.
            if (result == null) {
                return;
            }
            // Switch this view to a software layer
            if (layerTypeMethod != null) {
                try {
                    // LAYER_TYPE_SOFTWARE is a static field, so the temporary view passed to
                    // getInt is ignored. Any reflection failure is swallowed, and the bitmap below
                    // is still set.
                    final Field f_LAYER_TYPE_SOFTWARE = View.class.getField("LAYER_TYPE_SOFTWARE");
                    final View tmpView = new View(getContext());
                    final int LAYER_TYPE_SOFTWARE = f_LAYER_TYPE_SOFTWARE.getInt(tmpView);
                    final Object[] params = new Object[]{LAYER_TYPE_SOFTWARE, null};
                    layerTypeMethod.invoke(FestSVGImageView.this, params);
                } catch (Exception e) {
                    // Doesn't matter
                }
            }
            // Update our ImageView
            PictureDrawable drawable = new PictureDrawable(result);
            // The bitmap takes the picture's intrinsic size in pixels, so a 48 by 48 picture gives
            // 48 * 48 * 4 = 9216 bytes. createBitmap throws for a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(drawable.getPicture());
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            setImageDrawable(bitmapDrawable);
            // applyAttrs is called only after the new bitmap drawable is in place.
            applyAttrs();
        }

        private Picture renderSvg(String... assetPaths) {
            Picture picture = null;
            try {
                // Only the first path is used; any further arguments are ignored.
                SVG svg = SVG.getFromAsset(getContext().getAssets(), assetPaths[0]);
                picture = svg.renderToPicture();
            } catch (SVGParseException e) {
                StringBuilder log = new StringBuilder("Error loading file ");
                log.append(assetPaths);
                log.append(": ");
                log.append(e.getMessage());
            } catch (FileNotFoundException e) {
                StringBuilder log = new StringBuilder("File not found: ");
                log.append(assetPaths);
            } catch (IOException e) {
                StringBuilder log = new StringBuilder("Unable to load asset file: ");
                log.append(assetPaths);
            }
            return picture;
        }
    }
}
