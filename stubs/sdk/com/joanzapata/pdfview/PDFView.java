package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the PDFView library, which no package registry serves. It renders no PDF: load()
 * opens the asset and shows its name and size on a plain page, so the screen that uses it runs.
 */
public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage = 1;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public void load() {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                byte[] data = in.readAllBytes();
                setText(assetName + " (PDF, " + data.length + " bytes), page " + defaultPage);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot open asset " + assetName, e);
            }
        }
    }
}
