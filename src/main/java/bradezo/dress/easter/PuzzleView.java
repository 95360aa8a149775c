/*
 * Edits a picture on an Android view made of a background image, a stack of sticker items (bitmap
 * decorations and text boxes) and freehand strokes. onSizeChanged creates two offscreen layers,
 * and onDraw then has drawItems rebuild the sticker layer and copy both layers onto the screen,
 * with strokes on top. onTouchEvent drives editing: a press goes to handleDown to pick an item or
 * hit its frame and toolbar, a move drags, resizes or extends a stroke, and a release commits the
 * stroke or opens text editing on a short tap. onSizeChanged must run before any drawing or stroke
 * commit, since the layer canvases start as null. Several fields are static, so every instance of
 * the view shares them.
 */
package bradezo.dress.easter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Objects;

import bradezo.dress.easter.Main.EditMode;

public class PuzzleView extends View {


	/**
	 * Holds committed strokes; finishStroke draws into it and drawItems copies it over the sticker
	 * layer.
	 */
	private static Bitmap strokeLayer;
    /**
     * Cleared and repainted on every drawItems call from the brush colour, the background and the
     * items.
     */
    private static Bitmap stickerLayer;
    /**
     * Null until onSizeChanged runs; updateLayout checks for that before clearing strokes.
     */
    private Canvas strokeCanvas;
    /**
     * The stroke in progress: onDraw paints it live until finishStroke moves it into strokeLayer.
     */
    private static Path strokePath;
    /**
     * Set by startStroke on a press, so it serves both stroke smoothing and the resize deltas in
     * ACTION_MOVE.
     */
    private float lastX;

    /**
     * Set by the constructor and read by openColorPicker, which only sees it on the same thread.
     */
    public static final ThreadLocal<Context> contextHolder = new ThreadLocal<>();
	private float lastY;
    /**
     * Blocks a second picker dialog; both dialog callbacks clear it.
     */
    private static boolean pickerOpen = false;
    /**
     * Text size change built up by the plus and minus buttons in steps of 5, applied once and
     * reset to 0 by the next drawItems pass that frames a visible text item.
     */
    private static int pendingAdjust = 0;
    
	private static Paint buttonPaint;
    
    public static int selectedColor = Color.RED;
    public static Paint strokePaint;
	/**
	 * Frame of the selected item. For text items drawItems copies it back into the item, so the
	 * box drives text geometry; both toolbar tests place the resize handle at its top-right
	 * corner.
	 */
	private RectF selectionBox = new RectF();
	private Canvas layerCanvas;
	private int viewWidth;
    public int viewHeight;
	/**
	 * Offset from an item's top-left corner to the press point, kept so a dragged item stays under
	 * the finger.
	 */
	private int grabOffsetX, grabOffsetY;
	StickerItem selected;
	/**
	 * Drawing order: the last item is drawn on top and is found first by handleDown's reverse
	 * scan.
	 */
	final ArrayList<StickerItem> items = new ArrayList<StickerItem>();
	/**
	 * Item moved or resized by the current gesture; cleared on release or when a second finger
	 * lifts.
	 */
	private StickerItem activeItem = null;
	private long downTime;
	public Typeface typeface;

	private final Paint selectionPaint = new Paint();
	Bitmap backgroundBitmap = null;
	private TouchMode mode = TouchMode.none;
	/**
	 * Makes layer creation happen once, so later size changes keep the first layers.
	 */
	private boolean layoutReady = false;

	/**
	 * zoom is entered when a second finger goes down; ACTION_MOVE acts only in none, drag and
	 * resize.
	 */
	public enum TouchMode {
		drag, zoom, resize, none

	}

	/**
	 * Stroke path and paints are static, so building another view replaces the ones in use by the
	 * first.
	 */
	public PuzzleView(Context context, AttributeSet attr) {
		super(context, attr);
		setContext(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		strokePath = new Path();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(Color.RED);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(12F);
        buttonPaint = new Paint();
		buttonPaint.setAntiAlias(true);
		typeface = Typeface.DEFAULT;
	}

    /**
     * Отмечает, открыт ли сейчас диалог выбора цвета
     */
    static void setPickerOpen(boolean flag) {
        pickerOpen = flag;
    }

    /**
     * Copies all pixels into one array, e.g. 1080 × 1570 gives 1,695,600 ints, about 6.8 MB, and
     * returns true at the first pixel equal to 0, which is transparent black; a transparent pixel
     * with other colour bits does not count.
     */
    private boolean hasTransparentPixels(Bitmap bitmap, int width, int height) {
		int size = width * height;
		int pixels[] = new int[size];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pixel : pixels) {
			if (pixel == 0)
				return true;
		}
		return false;
	}

	/**
	 * Paints a filled circle behind the colour button in the current fill colour; an empty holder
	 * throws, which onDraw catches.
	 */
	private void drawButtonBackdrop(Canvas canvas) {
		Button b = Main.colorButtonHolder.get();
		Objects.requireNonNull(b);
		drawRoundButton(b, canvas, Main.fillColor);
	}


	/**
	 * Rebuilds selectionBox from the item, outlines it, centres the resize icon on its top-right
	 * corner and lays out four bottom toolbar slots: rotate left, rotate right, to front, delete.
	 * The slot order must match decorationAction.
	 */
	private void drawDecorationFrame(Canvas canvas, StickerItem stickerItem) {
		selectionPaint.setColor(Color.RED);
		selectionPaint.setStrokeWidth(3);
		selectionPaint.setAntiAlias(true);
		selectionBox.left = stickerItem.getX();
		selectionBox.top = stickerItem.getY();
		selectionBox.right = selectionBox.left + stickerItem.getWidth();
		selectionBox.bottom = selectionBox.top + stickerItem.getHeight();
		canvas.drawLine(selectionBox.left, selectionBox.top, selectionBox.right, selectionBox.top, selectionPaint);
		canvas.drawLine(selectionBox.left, selectionBox.bottom, selectionBox.right, selectionBox.bottom, selectionPaint);
		canvas.drawLine(selectionBox.left, selectionBox.top, selectionBox.left, selectionBox.bottom, selectionPaint);
		canvas.drawLine(selectionBox.right, selectionBox.top, selectionBox.right, selectionBox.bottom, selectionPaint);
		canvas.drawBitmap(Main.resizeIcon, selectionBox.right - Main.iconSize / 2f, selectionBox.top - Main.iconSize / 2f, null);
		float toolbarTop = viewHeight - Main.iconSize;
		canvas.drawBitmap(Main.rotateLeftIcon, 0f, toolbarTop, null);
		canvas.drawBitmap(Main.rotateRightIcon, Main.iconSize, toolbarTop, null);
		canvas.drawBitmap(Main.frontIcon, Main.iconSize * 2, toolbarTop, null);
		canvas.drawBitmap(Main.trashIcon, Main.iconSize * 3, toolbarTop, null);

	}


	
	/**
	 * Uses selectionBox as it stands rather than the item, since for text the box is the source of
	 * geometry; its six slots (colour, plus, minus, font, front, delete) must match textAction.
	 */
	private void drawTextFrame(Canvas canvas) {
		selectionPaint.setColor(Color.RED);
		selectionPaint.setStrokeWidth(3);
		canvas.drawLine(selectionBox.left, selectionBox.top, selectionBox.right, selectionBox.top, selectionPaint);
		canvas.drawLine(selectionBox.left, selectionBox.bottom, selectionBox.right, selectionBox.bottom, selectionPaint);
		canvas.drawLine(selectionBox.left, selectionBox.top, selectionBox.left, selectionBox.bottom, selectionPaint);
		canvas.drawLine(selectionBox.right, selectionBox.top, selectionBox.right, selectionBox.bottom, selectionPaint);
		canvas.drawBitmap(Main.resizeIcon, selectionBox.right - Main.iconSize / 2f, selectionBox.top - Main.iconSize / 2f, null);
		float toolbarTop = viewHeight - Main.iconSize;
		canvas.drawBitmap(Main.colorIcon, 0f, toolbarTop, null);
		canvas.drawBitmap(Main.plusIcon, Main.iconSize, toolbarTop, null);
		canvas.drawBitmap(Main.minusIcon, Main.iconSize * 2, toolbarTop, null);
		canvas.drawBitmap(Main.fontIcon, Main.iconSize * 3, toolbarTop, null);
		canvas.drawBitmap(Main.frontIcon, Main.iconSize * 4, toolbarTop, null);
		canvas.drawBitmap(Main.trashIcon, Main.iconSize * 5, toolbarTop, null);
		
		
	}

	// Выбор элемента под пальцем: сначала текущий выбранный, затем остальные сверху вниз
	private void handleDown(int x, int y) {
		// A press inside the selected text item grabs it for dragging; otherwise the frame and
		// toolbar are tested, and those tests run the button's action at once.
		if (selected != null && Main.editMode == EditMode.text) {
			StickerItem item = selected;
			if (x > item.getX() && x < item .getX() + item.getWidth() && y > item.getY() && y < item.getY() + item.getHeight()) {
				activeItem = item;
				int x1 = item.getX();
				int y1 = item.getY();
				grabOffsetX = x - x1;
				grabOffsetY = y - y1;
				if (item.getKind() == EditMode.text) {
					selectionBox.left = item.getX();
					selectionBox.top = item.getY();
					selectionBox.bottom = item.getY() + item.getHeight() ;
					selectionBox.right = item.getX() + item.getWidth() ;
				}

				selected.setVisible(true);
				return;
			}
			int action = item.getKind() == EditMode.text ? textAction(x, y) : decorationAction(x, y);

			if (action == 4) {
				activeItem = item;
				return;
			}
			// A toolbar hit on a visible selection ends handling, so items under the toolbar are
			// not picked by the same press; only -1 falls through to the scan.
			if (action != -1 && item.isVisible()) return;

		} else if (selected != null && selected.isVisible()) {
			StickerItem item = selected;
			if (x>item.getX() && x< item.getX()+item.getWidth() && y>item.getY() && y<item.getY()+item.getHeight()) {
				activeItem = item;
				int x1 = item.getX();
				int y1 = item.getY();
				grabOffsetX = x - x1;
				grabOffsetY = y - y1;
				selected.setVisible(true);
				return;
			}
			int action = decorationAction(x,y);
			
			
			if (action == 4) {
				activeItem = item;
				return;
			}
			if (action != -1 && item.isVisible()) return;
		}

	// Scans from the top item down. A hit makes the item active and selected, hides the previous
	// selection and switches the edit mode to the item's kind; a miss on a visible item tests its
	// frame, and -1 hides it.
	for (int i = items.size() - 1; i >= 0; i--) {
			StickerItem item = items.get(i);
			if (item==null) continue;
						
			if (x>item.getX() && x< item.getX()+item.getWidth() && y>item.getY() && y< item.getY()+item.getHeight()) {
				activeItem = item;
				int x1 = item.getX();
				int y1 = item.getY();				
				grabOffsetX = x - x1;
				grabOffsetY = y - y1;
				if (selected != null)
					selected.setVisible(false);
				// Seeds the box from the text item, since drawItems writes the box back into the
				// item and a stale box would move it.
				if(item.getKind() == EditMode.text) {
					selectionBox.left = item.getX();
					selectionBox.top = item.getY();
					selectionBox.right = selectionBox.left + item.getWidth();
					selectionBox.bottom = selectionBox.top + item.getHeight();
					selected = item;						
				}

				Main.editMode = item.getKind();
				item.setVisible(true);
				selected = item;
				return;
			} else if (item.isVisible()){
				int action= item.getKind() == EditMode.text ? textAction(x, y) : decorationAction(x, y);
				if (action == 4) {
					activeItem = item;
				}

				if (action == -1)
				{
					item.setVisible(false);
				}
			}
		}

	}

	// Поворачивает первый видимый элемент, если это не текст
	private void rotateSelected (boolean clockwise)
	{
		// Acts on the first visible item in list order; a visible text item stops the loop without
		// rotating. Each press turns by 10 degrees.
		for (int i = 0; i < items.size(); i++) {
			StickerItem item = items.get(i);
			if (!item.isVisible()) {
				continue;
			}
			
			if (item.getKind() != EditMode.text) {
				if(clockwise) item.rotate(10);
				else item.rotate(-10);
			}
			break;
		}
	}	

	/**
	 * Insets the button bounds by 2 px on each side and draws a full 360° arc with its centre, a
	 * filled oval; e.g. a 100 × 60 button at (20, 0) gives the rect 22, 2, 118, 58.
	 */
	private void drawRoundButton(Button button, Canvas canvas, int fillColor) {
		RectF rect = new RectF();
		rect.top = button.getTop() + 2;
		rect.left = button.getLeft() + 2;
		rect.bottom = button.getTop() + button.getHeight() - 2;
		rect.right = button.getLeft() + button.getWidth() - 2;
		buttonPaint.setColor(fillColor);
		canvas.drawArc(rect, 0f, 360f, true, buttonPaint);
	}

    /**
     * Открывает диалоговое окно выбора цвета
     */
    private static void openColorPicker() {
        if (pickerOpen) {
            return;
        }
        setPickerOpen(true);

        // On OK the colour is kept for the next picker and new text, and the view held by Main is
        // redrawn.
        yuku.ambilwarna.AmbilWarnaDialog dialog = new yuku.ambilwarna.AmbilWarnaDialog(contextHolder.get(), selectedColor,
                new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {

                    @Override
                    public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
                        selectedColor = color;
						View view = Main.puzzleViewHolder.get();
						Objects.requireNonNull(view);
						view.invalidate();

						setPickerOpen(false);
                    }

                    @Override
                    public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
                        setPickerOpen(false);
                    }
                });
        dialog.show();
    }

	// Нажатия на рамку и панель кнопок наклейки
	private int decorationAction(int x, int y) {
		// The resize handle is an iconSize square centred on the box's top-right corner, e.g.
		// iconSize 96, right 600, top 100 gives x 552..648 and y 52..<148. A hit switches to
		// resize mode and returns 4.
		if (x >= selectionBox.right - Main.iconSize / 2f && x <= selectionBox.right + Main.iconSize / 2f && y >= selectionBox.top - Main.iconSize / 2f && y < selectionBox.top + Main.iconSize / 2f) {
			mode = TouchMode.resize;
			invalidate();
			return 4;
		}
		
		// Each branch tests x < k × iconSize, so the first branch that matches picks slot k − 1;
		// e.g. iconSize 96 and x 200 fail 96 and 192 but pass 288, the front button. Rotation
		// returns 5, front and delete 3, a miss -1.
		float toolbarTop = viewHeight - Main.iconSize;
       if ((x >= 0) && (x < Main.iconSize) && (y >= toolbarTop)) {
    	   if ((x >= 0) && (x < Main.iconSize) && (y < Main.iconSize + toolbarTop)) {
    		   rotateSelected(false);

		   invalidate();
    		   return 5;
    	   }
    	   
       } else if ((x >= 0) && (x < Main.iconSize*2)
               && (y >= toolbarTop))
       {
    	   if ((x >= 0) && (x < Main.iconSize*2) && (y < Main.iconSize + toolbarTop)) {
    		   rotateSelected(true);

		   invalidate();
    		   return 5;
    	   }
    	   
       }
       else if ((x >= 0) && (x < Main.iconSize*3)
               && (y >= toolbarTop)) {
    	   if ((x >= 0) && (x < Main.iconSize*3) && (y < Main.iconSize + toolbarTop)) {
				   // Removing and re-adding moves the item to the end of the list, drawn last and
				   // hit first; nothing is added if it was not in the list.
				   if (items.remove(selected))
					   items.add(selected);

			   invalidate();
    		   return 3;
    	   }
    	   

       }
       	
       else if ((x >= 0) && (x < Main.iconSize*4)
               && (y >= toolbarTop)) {
    	   if ((x >= 0) && (x < Main.iconSize*4) && (y < Main.iconSize + toolbarTop)) {
				   // Needs a non-null selection, since release is called on it before the
				   // selection is cleared.
				   items.remove(selected);
			   selected.release();
			   selected = null;
			   invalidate();
			   return 3;
    	   }  	         
       }

		return -1;
       
	}


	/**
	 * Tests the six toolbar slots first and only then the resize handle. Returns 1 for colour, 2
	 * for plus, 3 for the other buttons, 4 for resize, -1 for a miss.
	 */
	private int textAction(int x, int y)
	{


		//for text
				
		float toolbarTop = viewHeight - Main.iconSize;
		if ((x >= 0) && (x < Main.iconSize)
				&& (y >= toolbarTop)) {
			if ((x >= 0) && (x < Main.iconSize) && (y < Main.iconSize + toolbarTop)) {
				openColorPicker();
				return 1;
			}
		} else if ((x >= 0) && (x < Main.iconSize * 2)
				&& (y >= toolbarTop)) {
			if ((x >= 0) && (x < Main.iconSize * 2) && (y < Main.iconSize + toolbarTop)) {

				// Only recorded here; the size change happens on the next draw of the framed text.
				pendingAdjust = 5 + pendingAdjust;

				invalidate();

				return 2;
			}

		} else if ((x >= 0) && (x < Main.iconSize * 3)
				&& (y >= toolbarTop)) {
			if ((x >= 0) && (x < Main.iconSize * 3) && (y < Main.iconSize + toolbarTop)) {

				pendingAdjust = pendingAdjust - 5;

				invalidate();
				return 3;
			}
		}

		else if ((x >= 0) && (x < Main.iconSize * 4)
				&& (y >= toolbarTop)) {
			if ((x >= 0) && (x < Main.iconSize * 4) && (y < Main.iconSize + toolbarTop)) {
				// Sets a flag in Main for the font button and only redraws here.
				Main.pendingAction = 1;
				invalidate();
				return 3;
			}
		}

		else if ((x >= 0) && (x < Main.iconSize * 5)
				&& (y >= toolbarTop)) {
			if ((x >= 0) && (x < Main.iconSize * 5) && (y < Main.iconSize + toolbarTop)) {

				if (items.remove(selected))
					items.add(selected);

				invalidate();
				return 3;
			}

		} else if ((x >= 0) && (x < Main.iconSize * 6)
				&& (y >= toolbarTop)) {
			if ((x >= 0) && (x < Main.iconSize * 6) && (y < Main.iconSize + toolbarTop)) {
				items.remove(selected);
				selected.release();
				selected = null;
				invalidate();
				return 3;
			}
		}
		if (x >= selectionBox.right - Main.iconSize / 2f && x <= selectionBox.right + Main.iconSize / 2f && y >= selectionBox.top - Main.iconSize / 2f && y < selectionBox.top + Main.iconSize / 2f) {
			mode = TouchMode.resize;
			invalidate();
			return 4;
		}

		return -1;
	}

	/**
	 * Ignores moves under 4 px on both axes and curves to the midpoint with the last point as
	 * control, e.g. last (100, 100) and new (110, 104) give control (100, 100) and end (105, 102).
	 */
	private void extendStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= 4 || dy >= 4) {
			strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}

	/**
	 * Takes its colour from the fill colour at the start of each stroke.
	 */
	private void startStroke(float x, float y) {
		strokePath.reset();
		strokePath.moveTo(x, y);
		lastX = x;
		lastY = y;
        strokePaint.setColor(Main.fillColor);
	}
	
	private void finishStroke()
	{
		// quadTo ends at midpoints, so a final line reaches the last sampled point before the path
		// is drawn into strokeLayer and reset.
		strokePath.lineTo(lastX, lastY);
		strokeCanvas.drawPath(strokePath, strokePaint);
		strokePath.reset();
	}

	/**
	 * Only when the template button holder has a view: drops the background, items and strokes,
	 * then sets the drawing height to screen height minus button bar and ad heights, e.g. 1920 −
	 * 250 − 100 = 1570.
	 */
	public void updateLayout() {
        if (Main.templateButtonHolder.get() != null)
		{
			backgroundBitmap = null;
			items.clear();

			if (strokeCanvas != null)
			{
				final Paint clearPaint = new Paint();
				clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				strokeCanvas.drawRect(0, 0, strokeCanvas.getWidth(), strokeCanvas.getHeight(), clearPaint);
			}

			View v = Main.templateButtonHolder.get();
			Objects.requireNonNull(v);
			ViewGroup.LayoutParams lp = v.getLayoutParams();

			viewHeight = Main.displayMetrics.heightPixels  - lp.height - Main.adHeight ;
			viewWidth = Main.displayMetrics.widthPixels;


		}
	}

    /**
     * Must be the last call on the view: the path, paints and layers it clears are what drawing
     * and strokes use, and being static they are shared with any other instance.
     */
    public void releaseResources() {
		strokePath.reset();
		strokePath = null;
		strokePaint = null;
		layerCanvas = null;

		selectionBox = null;
		
		if(stickerLayer!=null)
		{
			stickerLayer.recycle();
			stickerLayer=null;
		}
		if(strokeLayer!=null)
		{
			strokeLayer.recycle();
			strokeLayer=null;
		}		
		buttonPaint = null;
	}

    /**
     * Добавляет фон, наклейку или текст в зависимости от текущего {@link Main#editMode}
     * @param pos Индекс ресурса в списке
     */
    public void addSticker(int pos) {
        Bitmap bitmap;
        switch (Main.editMode) {
            case template:
            case font:
                // Template and font modes both load a template image, scale it to the view size
                // and enable the colour picker only if it has transparent pixels.
                bitmap = BitmapFactory.decodeResource(getResources(), AnalyticsMainApp.templateImages.get(pos));
                bitmap = Bitmap.createBitmap(bitmap);
                backgroundBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);
                Main.colorPickerEnabled = hasTransparentPixels(backgroundBitmap, viewWidth, viewHeight);
                // A picture already at the view size comes back from the scaling as it is.
                if (bitmap != backgroundBitmap)
                    bitmap.recycle();
                break;

            case decoration:
                bitmap = BitmapFactory.decodeResource(getResources(), AnalyticsMainApp.decorationImages.get(pos));
                bitmap = Bitmap.createBitmap(bitmap);
                // Keeps the aspect ratio when shrinking to half the screen width, e.g. width 1080
                // gives 540, and an 800 × 400 image with ratio 2 becomes 540 × 270.
                float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                int stickerSize = Main.displayMetrics.widthPixels / 2;
                if (bitmap.getWidth() > stickerSize) {
                    Bitmap temp = Bitmap.createScaledBitmap(bitmap, stickerSize, (int) (stickerSize / ratio), true);
                    bitmap.recycle();
                    bitmap = temp;

                }

                Point point = new Point();
                point.x = 0;
                // Centres vertically, e.g. viewHeight 1570 and a 270 px high sticker give
                // 785 - 135 = 650.
                point.y = viewHeight / 2 - bitmap.getHeight() / 2;
                if (selected != null) {
                    selected.setVisible(false);
                }
                // The new item becomes the selection and the old one loses its frame.
                selected = new StickerItem(bitmap, point, Main.editMode);
                items.add(selected);
                break;

            case text:
                selectionPaint.setAntiAlias(true);
                selectionPaint.setColor(selectedColor);
                // A new text box starts at a fixed 500 × 300 box at (100, 100), holding the prompt
                // string.
                selectionBox.left = 100;
                selectionBox.top = 100;
                selectionBox.right = 600;
                selectionBox.bottom = 400;
                mode = TouchMode.none;
                point = new Point();
                point.x = (int) selectionBox.left;
                point.y = (int) selectionBox.top;
                if (selected != null) {
                    selected.setVisible(false);
                }
                selected = new StickerItem(Objects.requireNonNull(Main.activityHolder.get()).getApplicationContext().getString(R.string.promt), point, Main.editMode);
                selected.setWidth((int)(selectionBox.right - selectionBox.left));
                selected.setHeight((int)(selectionBox.bottom - selectionBox.top));
                items.add(selected);
                break;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
		// Any exception from drawing triggers System.gc and another invalidate, so the frame is
		// tried again.
		try {

			if (canvas != null) {

				drawButtonBackdrop(canvas);

				drawItems(canvas, true);
				canvas.drawPath(strokePath, strokePaint);

			}

        } catch (Exception e) {
            System.gc();
            invalidate();
        }
	}

    public void drawItems(Canvas canvas, boolean drawFrame)
	{
		// Rebuilds the sticker layer: brush colour, background, then items in list order; the
		// final two copies put strokes above all stickers.
		layerCanvas.drawColor(Main.brushColor);
		if (backgroundBitmap!=null)
		{
			layerCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
		} 
			for (int i = 0; i < items.size(); i++) {
			StickerItem item = items.get(i);
				int y = item.getY();
			// элементы, утащенные за нижнюю панель, удаляются
			if (y > Main.displayMetrics.heightPixels - Objects.requireNonNull(Main.templateButtonHolder.get()).getHeight()-20)
			{
				item.release();
				// Stepping i back keeps the next item, now shifted into this index, from being
				// skipped. E.g. a 1920 px screen and a 250 px bar remove items whose y is past
				// 1650.
				items.remove(i--);
			}
			else {
				// Decorations carry a bitmap; text items have none and are rendered here on each
				// pass.
				if (item.getBitmap()!=null) {
				   layerCanvas.drawBitmap(item.getBitmap(), item.getX(), item.getY(), null);
				 if (item.isVisible() && drawFrame) {
					 drawDecorationFrame(layerCanvas, item);
				   }
				} else {
				   if (item.isVisible() && drawFrame){
					   drawTextFrame(layerCanvas);
					   // Writes the box back into the item and applies the pending size step once
					   // before resetting it.
					   item.setWidth((int) (selectionBox.right-selectionBox.left));
					   item.setHeight((int) (selectionBox.bottom - selectionBox.top));
					   item.setX((int) (selectionBox.left));
					   item.setY((int) (selectionBox.top));
					   item.applyPaintColor();
					   item.changeTextSize(pendingAdjust);
					   pendingAdjust = 0;
				   }
				   // A fresh bitmap of the item's size each pass, with text wrapped at the item
				   // width; the resize clamp keeps text boxes at least 30 px each way.
				   Bitmap b = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
				   Canvas t = new Canvas(b);
				   t.rotate(0f);
				   Typeface face =item.getTypeface();

				   TextPaint textPaint = item.getPaint();
				   textPaint.setTypeface(face);

				   DynamicLayout dynamicLayout =new DynamicLayout(item.getText(), textPaint,
						   item.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.f, 1f, false);
				   dynamicLayout.draw(t);
				   layerCanvas.drawBitmap(b, item.getX(), item.getY(), null);
			   }
			    
			}
		}
			
		canvas.drawBitmap(stickerLayer, 0, 0, null);
		canvas.drawBitmap(strokeLayer, 0, 0, null);
	
	}
	


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!layoutReady) {
			// Both layers are w × (h − heightInset) and built only once.
			stickerLayer = Bitmap.createBitmap(w, h -  Main.heightInset ,Bitmap.Config.ARGB_8888);
			layerCanvas = new Canvas(stickerLayer);
			strokeLayer = Bitmap.createBitmap(w, h -  Main.heightInset ,Bitmap.Config.ARGB_8888);
			strokeCanvas = new Canvas(strokeLayer);
			final Paint clearPaint = new Paint();
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			layerCanvas.drawRect(0, 0, w,  h -  Main.heightInset , clearPaint);
			layoutReady = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first switch uses the unmasked action, so UP, DOWN and MOVE match only
		// single-pointer events; the masked switch below catches the pointer events.
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {
			case MotionEvent.ACTION_UP: {
				if (Main.editMode == EditMode.dcolor) {
					finishStroke();
				}
				if (activeItem != null) {

					long t = System.currentTimeMillis();

					// короткое касание выбранного текста открывает его редактирование
					if ((t - downTime) <= 500) {
						// A release within 500 ms of the press opens the text dialog for the first
						// visible text item under the finger.
						for (int i = 0; i < items.size(); i++) {
							StickerItem item = items.get(i);
							if (item == null) continue;
							if (x > item.getX() && x < item.getX() + item.getWidth() && y > item.getY() && y < item.getY() + item.getHeight()
									&& item.isVisible() && item.getKind() == EditMode.text) {
								Main.showTextInputDialog(item);
								break;
							}
						}
					}
					mode = TouchMode.none;
					activeItem = null;
				}

				break;
			}
			case MotionEvent.ACTION_DOWN: {
				downTime = System.currentTimeMillis();
				handleDown(x, y);
				// Besides starting a stroke, this stores the press point in lastX and lastY, which
				// the resize branches below use as the base for their deltas.
				if (Main.editMode == EditMode.dcolor || Main.editMode == EditMode.decoration || Main.editMode == EditMode.text) {
					startStroke(x, y);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (Main.editMode == EditMode.dcolor) {
					extendStroke(x, y);
				}
				if (activeItem != null) {
					if (mode == TouchMode.none || mode == TouchMode.drag) {
						mode = TouchMode.drag;
						activeItem.setX(x - grabOffsetX);
						activeItem.setY(y - grabOffsetY);
						if (activeItem.getKind() == EditMode.text) {
							selectionBox.left = x - grabOffsetX;
							selectionBox.top = y - grabOffsetY;
							selectionBox.right = selectionBox.left + activeItem.getWidth();
							selectionBox.bottom = selectionBox.top + activeItem.getHeight();

						}

					} else if (mode == TouchMode.resize && activeItem.getKind() == EditMode.text) {

						// The handle is the top-right corner, so the top and right edges follow
						// the finger while bottom and left stay. Each edge is clamped to 30 px,
						// e.g. bottom 400 with top dragged past 370 gives top 370.
						selectionBox.top = selectionBox.top + (y - lastY);
						selectionBox.right = selectionBox.right + (x - lastX);
						if (selectionBox.bottom - selectionBox.top < 30)
							selectionBox.top = selectionBox.bottom - 30f;
						if (selectionBox.right - selectionBox.left < 30)
							selectionBox.right = selectionBox.left + 30f;

						lastY = y;
						lastX = x;
						activeItem.setY((int) selectionBox.top);


					} else if (mode == TouchMode.resize && activeItem.getKind() == EditMode.decoration) {
						// Rebuilds the box from the item, moves its top and right edges by the
						// finger delta and resizes the item; resize takes height first, then
						// width.
						selectionBox.left = activeItem.getX();
						selectionBox.top = activeItem.getY();
						selectionBox.right = selectionBox.left + activeItem.getWidth();
						selectionBox.bottom = selectionBox.top + activeItem.getHeight();
						selectionBox.top = selectionBox.top + (y - lastY);
						selectionBox.right = selectionBox.right + (x - lastX);
						lastY = y;
						lastX = x;
						activeItem.setY((int) selectionBox.top);
						activeItem.resize((int) (selectionBox.bottom - selectionBox.top), (int) (selectionBox.right - selectionBox.left));

					}
				}
			}
		}
		switch (action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_POINTER_DOWN: {
				if (activeItem != null) {
					mode = TouchMode.zoom;

				}

				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {


				if (activeItem != null) {

					// Syncs a decoration's size to its bitmap and drops the active item, so the
					// rest of the gesture moves nothing.
					mode = TouchMode.drag;
					if (activeItem.getKind() == EditMode.decoration) {
						activeItem.resizeWidth(activeItem.getBitmap().getWidth());
						activeItem.resizeHeight(activeItem.getBitmap().getHeight());
					}

					activeItem = null;
				}

				break;
			}
		}

		// Every event redraws and is consumed, so the view receives the whole gesture.
		invalidate();

		return true;
	}
	
	public void setContext(Context context) {
		 contextHolder.set(context);		
	}
}
