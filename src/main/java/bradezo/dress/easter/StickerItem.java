/*
 * Holds one item placed on the editing canvas, either an image or a text string, together with its
 * position, size, visibility and kind. Image items keep the original sourceBitmap and one Matrix.
 * Each scale or rotate call post-multiplies that matrix, and rebuildBitmap then renders a new
 * bitmap from the source, so every render starts from the unscaled original. Text items carry a
 * TextPaint whose size and color are changed directly, and their bitmaps stay null.
 */
package bradezo.dress.easter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

class StickerItem
{
    private final Main.EditMode kind;
    /**
     * Accumulates every scale and rotation since construction; nothing here resets it.
     */
    private final Matrix matrix;
    private float scaleX;
    private float scaleY;
    private int height;
    private int width;
    private int x;
    private int y;
    private boolean visible;
    /**
     * The image currently drawn; it is the same object as sourceBitmap until the first transform.
     */
    private Bitmap bitmap;
    private Bitmap sourceBitmap;
    private TextPaint paint;
    private Path path;
    private String text;
    private float textSize = 50.0f;
    private Typeface typeface;

    /**
     * bitmap must not be null. Width and height start at its pixel size with a scale of 1.
     */
    public StickerItem(Bitmap bitmap, Point p, Main.EditMode editmode)
    {
        this.sourceBitmap = bitmap;
        this.bitmap = bitmap;
        this.x = p.x;
        this.y = p.y;
        this.height = this.sourceBitmap.getHeight();
        this.width = this.bitmap.getWidth();
        this.kind = editmode;
        this.scaleY = 1.0f;
        this.scaleX = 1.0f;
        this.visible = true;
        this.matrix = new Matrix();
    }

    /**
     * text must not be null. The height is fixed at 50. The width is the right edge of the text
     * bounds at the starting size of 50.
     */
    public StickerItem(String text, Point p, Main.EditMode editmode)
    {
        this.sourceBitmap = null;
        this.bitmap = null;
        this.text = text;
        this.paint = new TextPaint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(PuzzleView.selectedColor);
        this.paint.setStrokeWidth(7.0f);
        this.paint.setTextSize(this.textSize);
        this.path = new Path();
        // A 200×50 rectangle anchored at p; it does not change when the text or its size changes.
        this.path.addRect(p.x, p.y, p.x + 200, p.y + 50, Path.Direction.CW);
        Rect rect = new Rect();
        this.paint.getTextBounds(text, 0, text.length(), rect);
        this.height = 50;
        // rect.right is measured from the text origin, so any left offset of the glyph bounds is
        // counted in the width.
        this.width = rect.right;
        this.x = p.x;
        this.y = p.y;
        this.kind = editmode;
        this.scaleY = 1.0f;
        this.scaleX = 1.0f;
        this.visible = true;
        this.matrix = new Matrix();
    }

    private void setScaleX(float scaleX)
    {
        this.scaleX = scaleX;
        applyMatrix();
    }

    private void setScaleY(float scaleY)
    {
        this.scaleY = scaleY;
        applyMatrix();
    }

    private void setScale(float scalex, float scaley)
    {
        this.scaleX = scalex;
        this.scaleY = scaley;
        applyMatrix();
    }

    /**
     * postScale multiplies onto the existing matrix, so factors compound: scaling by 1.5 and then
     * by 2 leaves a total of 3 relative to the source.
     */
    private void applyMatrix()
    {
        this.matrix.postScale(this.scaleX, this.scaleY);
        rebuildBitmap();
    }

    private void rebuildBitmap()
    {
        // Renders from sourceBitmap with filtering, so width and height become the transformed
        // bounds. For example, a 100×100 source rotated 45 degrees grows to about 141×141.
        this.bitmap = Bitmap.createBitmap(this.sourceBitmap, 0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.matrix, true);
        this.height = this.bitmap.getHeight();
        this.width = this.bitmap.getWidth();
    }

    void setX(int x)
    {
        this.x = x;
    }

    void setY(int y)
    {
        this.y = y;
    }

    public void changeTextSize(int textsize)
    {
        // textsize is a change, not a new size: 50 plus -60 gives -10, which is raised to the
        // floor of 5.
        this.textSize += textsize;
        if (this.textSize < 5.0f) {
            this.textSize = 5.0f;
        }
        this.paint.setTextSize(this.textSize);
    }

    public void applyPaintColor()
    {
        this.paint.setColor(PuzzleView.selectedColor);
    }

    public void rotate(float rotate)
    {
        this.matrix.postRotate(rotate);
        rebuildBitmap();
    }

    /**
     * Drops every drawing reference; the item has nothing left to draw after this.
     */
    public void release()
    {
        this.sourceBitmap = null;
        this.bitmap = null;
        this.paint = null;
        this.path = null;
        System.gc();
    }

    public Bitmap getBitmap()
    {
        return this.bitmap;
    }

    public Typeface getTypeface()
    {
        return this.typeface;
    }

    public int getHeight()
    {
        return this.height;
    }

    public TextPaint getPaint()
    {
        return this.paint;
    }

    public String getText()
    {
        return this.text;
    }

    public Main.EditMode getKind()
    {
        return this.kind;
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getX()
    {
        return this.x;
    }

    public int getY()
    {
        return this.y;
    }

    public boolean isVisible()
    {
        return this.visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Both sides are raised to at least 30. Each factor is the new size over the current size, so
     * a width of 100 resized to 150 gives 1.5, which compounds onto the matrix. The requested
     * sizes then replace the size measured from the rendered bitmap.
     */
    public void resize(int newheight, int newwidth)
    {
        if (newheight < 30) {
            newheight = 30;
        }
        if (newwidth < 30) {
            newwidth = 30;
        }
        setScale((float) newwidth / (float) this.width, (float) newheight / (float) this.height);
        this.height = newheight;
        this.width = newwidth;
    }

    public void setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
    }

    /**
     * Sizes of 30 or less are ignored here, while resize raises them to 30.
     */
    public void resizeHeight(int newheight)
    {
        if (newheight > 30) {
            setScaleY((float) newheight / (float) this.height);
            this.height = newheight;
        }
    }

    /**
     * Changes only the stored height, without touching the matrix or the bitmap.
     */
    public void setHeight(int newheight)
    {
        if (newheight > 30) {
            this.height = newheight;
        }
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void resizeWidth(int newwidth)
    {
        if (newwidth > 30) {
            setScaleX((float) newwidth / (float) this.width);
            this.width = newwidth;
        }
    }

    public void setWidth(int newwidth)
    {
        if (newwidth > 30) {
            this.width = newwidth;
        }
    }
}
