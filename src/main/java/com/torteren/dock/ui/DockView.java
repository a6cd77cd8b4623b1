/*
 * Shows a dock of app icons as a floating system overlay window that switches between a thin
 * minimized strip and a full-length expanded bar. Expanding calls reloadRecentTasks to fill
 * dockItems from recent tasks, stored launchers, shortcuts, contacts and fixed items. Each
 * expanded redraw sizes the items from the touch position, using cosine magnification in drawDock
 * or power-curve weights in drawDockLegacy, and records each item's span so the item under the
 * finger becomes selectedDockItem. updatePosition feeds touch coordinates, toggleVisible switches
 * state through posted runnables, and collapsing while the finger is inside the dock starts the
 * selected item through launchCurrentTask. The rotate and flip settings swap axes throughout, so
 * window sizes go through rotate-aware helpers.
 */
package com.torteren.dock.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dortevel.common.util.BitmapUtil;
import com.dortevel.common.util.Logger;
import com.torteren.dock.DockService;
import com.torteren.dock.R;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.context.Settings;
import com.torteren.dock.launcher.ContactActivity;
import com.torteren.dock.model.DockItem;
import com.torteren.dock.model.DockLauncherPosition;
import com.torteren.dock.model.DockMinimizedStyle;
import com.torteren.dock.model.DockShape;
import com.torteren.dock.model.Launcher;
import com.torteren.dock.model.StaticDockItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Before refreshView can push layout changes, show() or onChange must have set windowManager;
 * until then refreshView's failure is only logged.
 */
public class DockView extends View {
    /**
     * Fallback status bar heights in pixels, one per screen density bucket; getStatusBarHeight
     * uses them only when the settings hold no explicit height.
     */
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int XHIGH_DPI_STATUS_BAR_HEIGHT = 56;
    private static final int XXHIGH_DPI_STATUS_BAR_HEIGHT = 72;
    /**
     * visible is true while the dock is expanded; hintVisible makes the minimized strip draw its
     * hint text during the ten seconds after show().
     */
    private boolean visible = false;
    private boolean hintVisible = false;
    /**
     * The same list instance is cleared and refilled by reloadRecentTasks, and getDockItems hands
     * out this instance, so callers see later changes to it.
     */
    private List<DockItem> dockItems = new ArrayList<DockItem>();
    /**
     * realCurrentX/Y keep the raw touch point for isPositionOutside; currentX/Y are swapped by
     * updatePosition when rotated, so currentX runs along the dock's length in every orientation.
     */
    private float realCurrentX;
    private float realCurrentY;
    private float currentX;
    private float currentY;
    /**
     * Fixed items built once in the constructor; launchCurrentTask tells them apart with equals
     * against these fields, so the same instances must be the ones added to dockItems.
     */
    private StaticDockItem closeItem;
    private StaticDockItem backItem;
    private StaticDockItem hide5Item;
    private StaticDockItem homeItem;
    private StaticDockItem detailItem;

    private Paint paint;
    private Paint textPaint;
    private Paint textPaintOutline;
    private Paint paintVisible;
    private Paint paintMinimized;
    private Paint launcherStrokePaint;
    private Paint launcherFillPaint;
    private Bitmap launcherBitmap;
    /**
     * Matrices and path are reused across icons and frames to avoid allocating while drawing; each
     * user resets them first.
     */
    private Matrix reusableMatrix = new Matrix();
    private Matrix reusableReflectionMatrix = new Matrix();
    private Path reusablePath = new Path();
    private Paint paintReflection;

    private WindowManager windowManager;

    /**
     * Largest icon size from the last draw; the initial -1 makes isPositionOutside report inside
     * until something has been drawn.
     */
    private int maxSize = -1;
    private int iconSize = 32;
    private int hiddenHeight;
    /**
     * Half of iconSize; it serves as the unit for the vertical offset, the frame thickness and the
     * label distance.
     */
    private int iconHalfSize = 32;
    private PackageManager packageManager;
    private ActivityManager activityManager;
    private DisplayMetrics metrics = new DisplayMetrics();
    private int screenWidth;
    private int screenHeight;
    /**
     * Set at the start of a toggle and cleared by the posted toggleHide or toggleShow, so a second
     * toggleVisible in between does nothing.
     */
    private boolean toggleInProgress = false;
    /**
     * Counts isPositionOutside calls since movement began; the outside test applies only from the
     * seventh call.
     */
    private int countMoved = 0;
    /**
     * shown is true while the view is added to the window manager; moved turns true once a touch
     * update arrives while the dock is expanded and shown.
     */
    private boolean shown;
    private boolean moved;
    private WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
    /**
     * Expanded thickness of the dock in pixels, equal to the usable screen size across the dock,
     * set in initMeasures.
     */
    private int visibleHeight;
    /**
     * Item under the finger as found by the last draw; launchCurrentTask starts it and
     * unselectAndHide clears it.
     */
    private DockItem selectedDockItem;
    private long time, inc;


    /**
     * The order matters: the background follows the current state, initMeasures re-reads screen
     * sizes and repeats setHiddenProportions with them, and windowManager is fetched before
     * refreshView needs it.
     */
    public void onChange(Settings settings) {
        setBackground(settings, visible);
        setHiddenProportions();
        windowManager = (WindowManager) super.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initMeasures(windowManager);
        refreshView();
    }


    public DockView() {
        super(AppContext.getInstance().getContext());

        // Overlay flags: not focusable, so key input stays with the app below, and not
        // touch-modal, so touches outside the window reach other windows.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // A system alert window floats above other apps, which needs the matching overlay
        // permission.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        packageManager = AppContext.getInstance().getContext().getPackageManager();
        activityManager = (ActivityManager) AppContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Fixed items get their label from string resources and an icon bitmap converted from a
        // drawable; they are created once and reused by every reload.
        closeItem = new StaticDockItem(getResources().getString(R.string.close), BitmapUtil.fromDrawable(getResources().getDrawable(R.drawable.hide)));
        backItem = new StaticDockItem(getResources().getString(R.string.back), BitmapUtil.fromDrawable(getResources().getDrawable(R.drawable.back)));
        hide5Item = new StaticDockItem(getResources().getString(R.string.hide5), BitmapUtil.fromDrawable(getResources().getDrawable(R.drawable.hide5)));
        homeItem = new StaticDockItem(getResources().getString(R.string.home), BitmapUtil.fromDrawable(getResources().getDrawable(R.drawable.home)));
        detailItem = new StaticDockItem(getResources().getString(R.string.detail), BitmapUtil.fromDrawable(getResources().getDrawable(R.drawable.detail)));
    }

    public List<DockItem> getDockItems() {
        return dockItems;
    }

    private boolean isRotate() {
        return AppContext.settings().isRotate();
    }

    private boolean isFlip() {
        return AppContext.settings().isFlip();
    }

    /**
     * When rotated the dock lies along a vertical screen edge, so the view's width is its
     * thickness and its height is its length.
     */
    private int getRotateHeight() {
        return isRotate() ? getWidth() : getHeight();
    }

    private int getRotateWidth() {
        return isRotate() ? getHeight() : getWidth();
    }

    /**
     * Usable size across the dock. When not rotated the status bar height is removed from the
     * screen height; when rotated it is removed from the length instead. Example: a 1080x1920
     * screen with a 75 px bar gives 1845 unrotated and 1080 rotated.
     */
    private int getRotateScreenHeight() {
        return isRotate() ? screenWidth : screenHeight - getStatusBarHeight();
    }

    private int getRotateScreenWidth() {
        return isRotate() ? screenHeight - getStatusBarHeight() : screenWidth;
    }

    private void initLogTime() {
    }

    private void logTime(final String marker) {
    }

    /**
     * Sizes each item for one magnification state. Items within side positions of selectedPosition
     * get a size between smaller and larger from a raised cosine shifted by where, the fraction of
     * the selected item under the touch; all others get smaller. With test true only the
     * measurement is made. Returns the total length and the count of minimum-sized items, raised
     * to at least 1 so callers can divide by it. Example: smaller 48, larger 144, side 2, where
     * 0.5: neighbours get 48+round(95*1.7071/2)=129, the next ones 62.
     */
    private int[] calculateSize(final int selectedPosition, int side, long smaller, long larger, double where, boolean test) {

        int currentCoordinate = 0;
        int i = 0;
        int countMinimalSized = 0;

        for (DockItem dockItem : getDockItems()) {
            // A side of 0 gives every item the smaller size, the selected one included; the NONE
            // shape relies on this after setting smaller equal to larger.
            if (side == 0) {
                if (!test) {
                    dockItem.setSize(smaller);
                    dockItem.setMinimumSized(true);
                }
                ++countMinimalSized;
                currentCoordinate += smaller;
            } else if (i >= selectedPosition - side && i <= selectedPosition + side) {
                //item is in neighbourhood of bigger sized item
                if (i == selectedPosition) {
                    if (!test) {
                        dockItem.setSize(larger);
                        dockItem.setMinimumSized(false);
                    }
                    currentCoordinate += larger;
                } else if (i < selectedPosition) {
                    //item is before bigger item
                    long currentItemSize = (long) (smaller + Math.round((larger - smaller - 1) * (Math.cos((i - selectedPosition - where + 1.0d) / side * Math.PI) + 1.0d) / 2.0d));
                    if (!test) {
                        dockItem.setSize(currentItemSize);
                        dockItem.setMinimumSized(false);
                    }
                    currentCoordinate += (int) currentItemSize;
                } else {
                    //item is after bigger item
                    long currentItemSize = (long) (smaller + Math.round((larger - smaller - 1) * (Math.cos((i - selectedPosition - where) / side * Math.PI) + 1.0d) / 2.0d));
                    if (!test) {
                        dockItem.setSize(currentItemSize);
                        dockItem.setMinimumSized(false);
                    }
                    currentCoordinate += (int) currentItemSize;
                }
            } else {
                //item is outside the neighbourhood and gets the smallest possible size
                if (!test) {
                    dockItem.setSize(smaller);
                    dockItem.setMinimumSized(true);
                }
                ++countMinimalSized;
                currentCoordinate += (int) smaller;
            }
            ++i;
        }
        // Avoids a zero divisor in drawDock's shrink step when every item is magnified.
        if (countMinimalSized == 0) {
            ++countMinimalSized;
        }
        return new int[]{currentCoordinate, countMinimalSized};
    }


    /**
     * Expanded drawing runs in several passes: a trial sizing fits the dock to the screen, the
     * previous frame's spans locate the touched item, a real sizing writes each item's size, and a
     * last loop draws icons, markers, reflections and the label, then records new spans for the
     * next frame. When minimized it draws only the arrow and the hint.
     */
    private void drawDock(Canvas canvas) {
        Logger.logInfo("Draw " + visible);
        if (visible) {

            boolean firstView = false;

            int smaller  = iconSize;
            int localSmaller = smaller;
            // Largest icon size is three base icons but at most a third of the usable thickness,
            // and never below the base size. Example: iconSize 96 and thickness 1845 give min(288,
            // 615) = 288.
            int larger = Math.max(Math.min(iconSize * 3, getRotateScreenHeight() / 3), smaller);

            // Kept for isPositionOutside, which treats the magnified icon plus the offset as the
            // dock's reach.
            maxSize = larger;
            int localLarger = larger;

            int localScreenWidth = getRotateScreenWidth();
            int dockCount = getDockItems().size();
            Logger.logInfo("Draw " + visible + localScreenWidth);
            // Radius in items of the magnified neighbourhood, chosen from the curve shape setting.
            int neighbourhood = 2;

            DockShape dockShape = AppContext.settings().getCurveShape();
            switch (dockShape) {
                case LONG:
                    neighbourhood = 3;
                    break;
                case MEDIUM:
                    neighbourhood = 2;
                    break;
                case SHORT:
                    neighbourhood = 1;
                    break;
                case INFINITE:
                    // Neighbourhood from how many large icons fit, minus one, with at least 4.
                    // Example: 1080/288 = 3, minus 1 is 2, raised to 4.
                    neighbourhood = Math.max((localScreenWidth / larger) - 1, 4);
                    break;
                case NONE:
                    neighbourhood = 0;
                    // No magnification: every item is drawn at the large size until the fit checks
                    // shrink it.
                    smaller = larger;
                    localSmaller = localLarger;
                    break;
            }
            // Trial sizing with the middle item magnified and the touch at its centre, giving the
            // length to fit against the screen.
            int [] result = calculateSize(getDockItems().size() / 2, neighbourhood, smaller, larger, 0.5, true);

            if (result[0] > localScreenWidth) {
                //try to shrink the smaller icons
                int offset = result[0] - localScreenWidth;
                int countMinimumSized = result[1];
                localSmaller = Math.max(smaller - offset / countMinimumSized, 0);
            }
            result = calculateSize(getDockItems().size() / 2, neighbourhood, localSmaller, larger, 0.5, true);
            // If shrinking the small icons was not enough, the large size drops by twice the
            // per-item share of the remaining overflow, with a floor of 32 px.
            if (getDockItems().size() - result[1] > 0 && result[0] > localScreenWidth) {
                //try to shrink the larger icon
                int offset = result[0] - localScreenWidth;
                int countNonMinimumSized = getDockItems().size() - result[1];
                localLarger = Math.max(larger - (offset / countNonMinimumSized) * 2, 32);
            }
            // For NONE every item ends up at the fitted small size, so the dock has no curve.
            if (AppContext.settings().getCurveShape() == DockShape.NONE) {
                localLarger = localSmaller;
            }
            int leftMargin = 0;

            //measure current dock width
            int screenCoordinate = 0;
            // A size of -1 marks an item not yet laid out; it gets the small size and firstView
            // forces a second pass once all sizes exist.
            for (DockItem dockItem : getDockItems()) {
                if (dockItem.getSize() == -1) {
                    //drawing first time - whole dock is minimal sized;
                    dockItem.setSize(localSmaller);
                    firstView = true;
                }
                screenCoordinate += dockItem.getSize();
            }
            // Centres the dock when it is shorter than the screen; otherwise the margin stays 0.
            if (localScreenWidth > screenCoordinate) {
                leftMargin = (localScreenWidth - screenCoordinate) / 2;
            }

            // Touch position measured from the first icon's edge and clamped to the dock length,
            // the same coordinate the stored item spans use.
            int touchCoordinate = Math.min(Math.max(Math.round(currentX) - leftMargin, 0), localScreenWidth);

            int dockVerticalOffset = getYOffsetSize();
            int transitionOffset = 0;
            // When the window is taller than the usable thickness, icons and frame are pulled in
            // by the difference so they stay on the visible screen.
            if (getRotateScreenHeight() < getRotateHeight()) {
                transitionOffset = getRotateHeight() - getRotateScreenHeight();
            }

            screenCoordinate = 0;
            double where = -1;
            int selectingItemPosition = -1;
            boolean selectable = false;
            int activeTileId = 0;
            // Walks the previous frame's sizes to find the item under the touch; where is the
            // fraction of that item before the touch. Example: sizes 100,100,100 and touch 150
            // give the second item with where (100-50)/100 = 0.5.
            for (DockItem dockItem : getDockItems()) {
                screenCoordinate += (int) dockItem.getSize();
                if (where == -1 && screenCoordinate > touchCoordinate) {
                    // A touch at 0, at or before the dock's start, still magnifies the first item
                    // but selects nothing.
                    if (touchCoordinate > 0) {
                        selectable = true;
                    }
                    where = (double) (dockItem.getSize() - (screenCoordinate - touchCoordinate)) / dockItem.getSize();
                    selectingItemPosition = activeTileId;
                    break;
                }
                ++activeTileId;
            }

            selectedDockItem = null;
            if (selectable) {
                if (where != -1 && selectingItemPosition >= 0 && selectingItemPosition < getDockItems().size()) {
                    selectedDockItem = getDockItems().get(selectingItemPosition);
                }
            }
            // A touch past the last item magnifies the last one as if touched at its far end.
            if (where == -1) {
                selectingItemPosition = activeTileId - 1;
                where = 1;
            }

            // Real sizing pass: it stores sizes and minimum flags on the items for drawing.
            result = calculateSize(selectingItemPosition, neighbourhood, localSmaller, localLarger, where, false);

            screenCoordinate = result[0];

            if (localScreenWidth > screenCoordinate) {
                leftMargin = (localScreenWidth - screenCoordinate) / 2;
            }

            // Empty dock: a centred message is drawn twice, black outline first and white fill on
            // top, and no icons follow.
            if (dockCount == 0) {
                getTextPaintOutline().setTextSize(getDeviceIndependent(20));
                getTextPaint().setTextSize(getDeviceIndependent(20));
                int xPos = (getWidth() / 2);
                int yPos = ((getHeight() / 2));
                canvas.drawText(getResources().getString(R.string.message_is_empty), xPos, yPos, getTextPaintOutline());
                canvas.drawText(getResources().getString(R.string.message_is_empty), xPos, yPos, getTextPaint());
                return;
            }
            // The first layout has just set default sizes, so the dock is drawn again at once; the
            // second call finds no -1 sizes and does not recurse further.
            if (firstView) {
                drawDock(canvas);
                return;
            }
            if (AppContext.settings().isShowFrame()) {
                canvas.drawPath(getFramePath(dockVerticalOffset, transitionOffset, leftMargin), getPaintVisible());
            }

            //	draw icons
            long currentPosition = 0;
            int i = 0;
            // Each icon is scaled to a square of its rounded size; items rounded to 0 are skipped
            // but still advance the position by 0.
            for (DockItem dockItem : getDockItems()) {
                Bitmap iconBitmap = dockItem.getIcon();
                double size = dockItem.getSize();
                long currentSize = Math.round(size);
                if (currentSize > 0) {
                    reusableMatrix.reset();
                    reusableReflectionMatrix.reset();
                    float fcurrentSize = ((float) currentSize) / iconBitmap.getWidth();
                    reusableMatrix.postScale(fcurrentSize, ((float) currentSize) / iconBitmap.getHeight());
                    reusableReflectionMatrix.postScale(((float) currentSize) / iconBitmap.getWidth(), ((float) currentSize) / iconBitmap.getHeight());
                    // The reflection is mirrored across the dock's thickness: horizontally when
                    // rotated, vertically otherwise.
                    if (isRotate()) {
                        reusableReflectionMatrix.postScale(-1, 1);
                    } else {
                        reusableReflectionMatrix.postScale(1, -1);
                    }
                    float nameCoordinateX = 0, nameCoordinateY = 0;
                    float xpos, ypos, xposReflection, yposReflection;
                    if (isRotate()) {
                        if (isFlip()) {
                            // Flipped docks hug the top or left edge at the offset; otherwise
                            // icons rest against the far edge, lifted by the offset and pulled in
                            // by transitionOffset.
                            xpos = (float) dockVerticalOffset;
                        } else {
                            xpos = (float) (visibleHeight - currentSize - dockVerticalOffset - transitionOffset);
                        }
                        ypos = (float) (leftMargin + currentPosition);
                        yposReflection = ypos;
                        if (isFlip()) {
                            xposReflection = xpos;
                        } else {
                            // Mirroring about the axis puts the bitmap on the negative side, so
                            // shifting by twice the size places the reflection right beyond the
                            // icon's outer edge.
                            xposReflection = xpos + (float) (2 * currentSize);
                        }

                        // Only the item whose span from the previous frame holds the touch gets a
                        // label, placed half an iconHalfSize beyond the icon toward the screen's
                        // centre.
                        if (touchCoordinate > 0 && touchCoordinate >= dockItem.getFromX() && touchCoordinate <= dockItem.getToX()) {
                            if (isFlip()) {
                                nameCoordinateX = xpos + currentSize + (iconHalfSize / 2);
                            } else {
                                nameCoordinateX = xpos - (iconHalfSize / 2);
                            }
                            nameCoordinateY = ypos + (float) (currentSize / 2);

                        }
                    } else {
                        if (isFlip()) {
                            ypos = (float) dockVerticalOffset;
                        } else {
                            ypos = (float) (visibleHeight - currentSize - dockVerticalOffset - transitionOffset);
                        }
                        xpos = (float) (leftMargin + currentPosition);
                        if (isFlip()) {
                            yposReflection = ypos;
                        } else {
                            yposReflection = ypos + (float) (2 * currentSize);
                        }
                        xposReflection = xpos;
                        if (touchCoordinate > 0 && touchCoordinate >= dockItem.getFromX() && touchCoordinate <= dockItem.getToX()) {
                            if (isFlip()) {
                                nameCoordinateY = ypos + currentSize + (iconHalfSize / 2);
                            } else {
                                nameCoordinateY = ypos - (iconHalfSize / 2);
                            }
                            nameCoordinateX = xpos + (float) (currentSize / 2);
                        }
                    }
                    reusableMatrix.postTranslate(xpos, ypos);

                    canvas.drawBitmap(iconBitmap, reusableMatrix, getPaint());
                    if (AppContext.settings().isMarkLaunchers() && dockItem.isLauncher()) {
                        // Launcher marker: a triangle on the icon's bottom edge from one third to
                        // two thirds of its width, apex a fifth of the size above. Example: size
                        // 90 spans 30 to 60 with the apex 18 px up at 45.
                        reusablePath.reset();
                        reusablePath.moveTo(xpos + (float) (currentSize / 3), ypos + currentSize);
                        reusablePath.lineTo(xpos + currentSize - (float) (currentSize / 3), ypos + currentSize);
                        reusablePath.lineTo(xpos + (float) (currentSize / 2), ypos + currentSize - currentSize / 5);
                        reusablePath.close();
                        canvas.drawPath(reusablePath, getLauncherFillPaint());
                        // The outline width follows the icon size, size/30, so large icons get a
                        // thicker stroke.
                        getLauncherStrokePaint().setStrokeWidth((float) (currentSize / 30));
                        canvas.drawPath(reusablePath, getLauncherStrokePaint());
                    }
                    if (AppContext.settings().isReflection()) {
                        reusableReflectionMatrix.postTranslate(xposReflection, yposReflection);
                        canvas.drawBitmap(iconBitmap, reusableReflectionMatrix, getPaintReflection());
                    }
                    if (touchCoordinate > 0 && touchCoordinate >= dockItem.getFromX() && touchCoordinate <= dockItem.getToX()) {
                        // Label size is a fifth of the icon size; outline and fill must share it
                        // so the fill sits inside the outline.
                        getTextPaintOutline().setTextSize((float) (currentSize / 5));
                        getTextPaint().setTextSize((float) (currentSize / 5));
                        if (isRotate()) {
                            // Rotates around the label point so the text runs along a rotated
                            // dock, then rotates back so later icons are not drawn turned.
                            canvas.rotate(isFlip() ? 90f : -90f, nameCoordinateX, nameCoordinateY);
                        }
                        canvas.drawText(dockItem.getName(), nameCoordinateX, nameCoordinateY, getTextPaintOutline());
                        canvas.drawText(dockItem.getName(), nameCoordinateX, nameCoordinateY, getTextPaint());
                        if (isRotate()) {
                            canvas.rotate(isFlip() ? -90f : 90f, nameCoordinateX, nameCoordinateY);
                        }
                    }
                    // Spans are stored relative to the dock's start, like touchCoordinate, and are
                    // read by the next frame's hit test.
                    dockItem.setFromX(currentPosition);
                    dockItem.setToX((int) (currentPosition + size));
                }
                currentPosition += currentSize;
                i++;
            }
        } else {
            //draw minimized dock
            if (AppContext.settings().isShowMinimized()) {
                if (AppContext.settings().getMinimizedStyle() == DockMinimizedStyle.ARROW) {
                    canvas.drawPath(getMinimizedPath(), getPaintMinimized());
                }
                // The rotate-aware sizes swap the axes, so swapping back gives the canvas centre
                // in view coordinates.
                int xText = getRotateWidth() / 2;
                int yText = getRotateHeight() / 2;
                if (isRotate()) {
                    int temp = xText;
                    xText = yText;
                    yText = temp;
                }
                if (hintVisible) {
                    // Hint text height is half the strip's thickness.
                    getTextPaintOutline().setTextSize(getRotateHeight() / 2);
                    getTextPaint().setTextSize(getRotateHeight() / 2);
                    if (isRotate()) {
                        canvas.rotate(isFlip() ? 90f : -90f, xText, yText);
                    }
                    canvas.drawText(getResources().getString(R.string.touch_me), xText, yText, getTextPaintOutline());
                    canvas.drawText(getResources().getString(R.string.touch_me), xText, yText, getTextPaint());
                    if (isRotate()) {
                        canvas.rotate(isFlip() ? -90f : 90f, xText, yText);
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // LEGACY uses the older weight-based layout; every other shape goes through drawDock.
        if (AppContext.getInstance().getSettings().getCurveShape() == DockShape.LEGACY) {
            drawDockLegacy(canvas);
        } else {
            drawDock(canvas);
        }
    }

    /**
     * The vertical offset is counted in half-icon units. Example: iconHalfSize 48 and an offset
     * setting of 2 give 96 px.
     */
    public int getYOffsetSize() {
        return iconHalfSize * AppContext.settings().getYOffset();
    }

    /**
     * A height stored in the settings wins; otherwise the density bucket picks a constant, and
     * unknown densities or a failed lookup give the medium value of 25.
     */
    private int getStatusBarHeight() {
        int result;

        if (AppContext.settings().hasStatusBarHeight()) {
            result = AppContext.settings().getStatusBarHeight();
        } else {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) AppContext.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);

                switch (metrics.densityDpi) {
                    case DisplayMetrics.DENSITY_HIGH:
                        result = HIGH_DPI_STATUS_BAR_HEIGHT;
                        break;
                    case DisplayMetrics.DENSITY_LOW:
                        result = LOW_DPI_STATUS_BAR_HEIGHT;
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        result = XHIGH_DPI_STATUS_BAR_HEIGHT;
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        result = XXHIGH_DPI_STATUS_BAR_HEIGHT;
                        break;
                    default:
                        result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                }
            } catch (Exception e) {
                Logger.logSevere(e);
                result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
            }
        }
        return result;
    }

    /**
     * Converts dp to px, adding 0.5 before truncating to round. Example: 20 dp at density 1.5
     * gives 30.5, so 30.
     */
    public static int getDeviceIndependent(int pixel) {
        DisplayMetrics displayMetrics = AppContext.getInstance().getContext().getResources().getDisplayMetrics();
        return (int) (pixel * displayMetrics.density + 0.5f);
    }

    /**
     * The hint shows for ten seconds; the delayed runnable redraws only if the dock is still
     * minimized, since the expanded drawing ignores the hint.
     */
    public void show() {
        hintVisible = true;
        postDelayed(new Runnable() {
            public void run() {
                hintVisible = false;
                if (!visible) {
                    invalidate();
                }
            }
        }, 10000);
        // The view is added only when landscape use is allowed or the device is not in landscape;
        // shown records whether addView happened so dismiss removes only an added view.
        if (AppContext.settings().isShowInLandscape() || !DockService.LANDSCAPE) {
            windowManager = (WindowManager) super.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            initMeasures(windowManager);
            // WindowManager rejects adding a view that is already added, so show must not run
            // while shown is true.
            windowManager.addView(this, mLayoutParams);
            shown = true;
        }
    }

    /**
     * Reads the screen and icon sizes, recomputes the strip size and sets gravity and offset for
     * the configured edge. It must run before drawing, since visibleHeight and iconSize come from
     * here.
     */
    public void initMeasures(WindowManager windowManager) {
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        iconSize = getDeviceIndependent(AppContext.settings().getIconSize());
        iconHalfSize = iconSize / 2;
        setHiddenProportions();
        visibleHeight = getRotateScreenHeight();

        // Rotated docks sit on the right edge, or the left when flipped, anchored at the top; the
        // others sit at the bottom, or the top when flipped, anchored at the left.
        if (isRotate()) {
            if (isFlip()) {
                mLayoutParams.gravity = Gravity.LEFT;
            } else {
                mLayoutParams.gravity = Gravity.RIGHT;
            }
            mLayoutParams.gravity |= Gravity.TOP;
            if (AppContext.settings().getMinimizedPositionOffset() > 0) {
                // The offset setting is a percentage of the free space beside the strip, with
                // getMinimizedWidth a fraction of the screen. Example: height 1920, width fraction
                // 0.5 and offset 50 give 1920*0.5/100*50 = 480.
                mLayoutParams.y = Math.round(((screenHeight) * (1.0f - AppContext.settings().getMinimizedWidth()) / 100) * AppContext.settings().getMinimizedPositionOffset());
            }
            mLayoutParams.x = 0;
        } else {
            if (isFlip()) {
                mLayoutParams.gravity = Gravity.TOP;
            } else {
                mLayoutParams.gravity = Gravity.BOTTOM;
            }
            mLayoutParams.gravity |= Gravity.LEFT;
            if (AppContext.settings().getMinimizedPositionOffset() > 0) {
                mLayoutParams.x = Math.round(((screenWidth) * (1.0f - AppContext.settings().getMinimizedWidth()) / 100) * AppContext.settings().getMinimizedPositionOffset());
            }
            mLayoutParams.y = 0;
        }

        // For the STRING minimized style the gradient background is the strip itself.
        if (AppContext.settings().isShowMinimized() && AppContext.settings().getMinimizedStyle() == DockMinimizedStyle.STRING) {
            setBackgroundDrawable(AppContext.settings().getMinimizedGrad());
        }
        // The view is set up not to react as a clickable or focusable control.
        setClickable(false);
        setFocusableInTouchMode(false);
        setEnabled(true);
        setLongClickable(true);
    }

    /**
     * Resets visible, shown and moved so a later show starts minimized and isPositionOutside
     * starts counting again.
     */
    public void dismiss() {
        if (shown && windowManager != null) {
            windowManager.removeView(this);
        }
        visible = false;
        shown = false;
        moved = false;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Expanded uses the background gradient; minimized uses the minimized gradient only for the
     * visible STRING style, and otherwise no background so the arrow path stands alone.
     */
    private void setBackground(Settings settings, boolean visible) {
        if (visible) {
            setBackgroundDrawable(settings.getBackgroundGrad());
        } else if (AppContext.settings().getMinimizedStyle() == DockMinimizedStyle.STRING && AppContext.settings().isShowMinimized()) {
            GradientDrawable gradientDrawable = settings.getMinimizedGrad();
            setBackgroundDrawable(gradientDrawable);
        } else {
            setBackgroundDrawable(null);
        }
    }

    /**
     * Collapses through toggleVisible, which still launches the selected item when the last touch
     * point counts as inside.
     */
    public void hideDock() {
        if (visible) {
            toggleVisible();
        }
    }

    /**
     * Rebuilds dockItems in this order: recent tasks, launchers, shortcuts (front or end),
     * contacts, then fixed items. The packagesLoaded and activitiesLoaded sets, seeded with
     * excluded entries, keep any package or activity from showing twice.
     */
    private void reloadRecentTasks() {
        // getRecentTasks lists the most recent task first; prepending each one below reverses
        // that, so the newest recent task ends up last in the recent block.
        List<ActivityManager.RecentTaskInfo> tasks = activityManager.getRecentTasks(AppContext.settings().getMaximumTasks(), 0);
        Set<String> packagesLoaded = new HashSet<String>();
        Set<String> activitiesLoaded = new HashSet<String>();

        List<Launcher> excludes = AppContext.db().findLaunchers(Launcher.Scope.EXCLUDE);
        for (Launcher excludedLauncher : excludes) {
            // An excluded entry with an activity blocks only that activity; one without blocks its
            // whole package.
            if (excludedLauncher.getActivity() != null) {
                activitiesLoaded.add(excludedLauncher.getActivity());
            } else {
                packagesLoaded.add(excludedLauncher.getPackageName());
            }
        }
        getDockItems().clear();

        int foundTasks = 0;
        for (ActivityManager.RecentTaskInfo task : tasks) {
            if (task.baseIntent != null) {
                ResolveInfo resolveInfo = packageManager.resolveActivity(task.baseIntent, 0);
                if (resolveInfo != null && resolveInfo.activityInfo != null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String activity = resolveInfo.activityInfo.name;
                    if (!packagesLoaded.contains(packageName) && !activitiesLoaded.contains(activity)) {
                        // With ALWAYS_RIGHT, recent tasks that are also saved launchers are
                        // skipped, so those apps appear only in the launcher section after the
                        // recents.
                        if (AppContext.settings().getLauncherPosition() == DockLauncherPosition.ALWAYS_RIGHT) {
                            List<Launcher> launchers = AppContext.db().findLaunchers(Launcher.Scope.LAUNCHER);
                            boolean isLauncher = false;
                            for (Launcher launcher : launchers) {
                                if (packageName.equals(launcher.getPackageName())) {
                                    isLauncher = true;
                                    break;
                                }
                            }
                            if (isLauncher) {
                                continue;
                            }
                        }

                        Drawable icon = resolveInfo.loadIcon(packageManager);
                        if (icon != null) {
                            String appName = appNameFromPackageName("" + resolveInfo.loadLabel(packageManager), packageName);
                            DockItem dockItem = new DockItem();
                            dockItem.setIcon(BitmapUtil.fromDrawable(icon));
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setClassName(packageName, activity);
                            dockItem.setIntent(intent);
                            // The task's own intent, with single-top added, becomes the recent
                            // intent that launchCurrentTask prefers, so the existing task is
                            // resumed instead of a new main activity.
                            Intent baseIntent = task.baseIntent;
                            baseIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            dockItem.setRecentIntent(baseIntent);
                            dockItem.setPackageName(packageName);
                            dockItem.setName(appName);
                            if (activity != null) {
                                activitiesLoaded.add(activity);
                            }
                            packagesLoaded.add(packageName);
                            getDockItems().add(0, dockItem);

                            ++foundTasks;
                        }
                    }
                }
            }
        }

        //add launchers
        int i = 0;
        // Saved launchers already shown as recent tasks are skipped; a launcher whose target
        // cannot be found throws NameNotFoundException and is left out.
        for (Launcher launcher : new ArrayList<Launcher>(AppContext.db().findLaunchers(Launcher.Scope.LAUNCHER))) {
            String launcherPackage = launcher.getPackageName();
            String launcherActivity = launcher.getActivity();
            if (launcherPackage != null && !packagesLoaded.contains(launcherPackage) && !activitiesLoaded.contains(launcherActivity)) {
                if (launcherActivity != null) {
                    activitiesLoaded.add(launcherActivity);
                } else {
                    packagesLoaded.add(launcherPackage);
                }
                Drawable icon;
                Intent intent;
                String appName = null;
                DockItem dockItem;
                PackageInfo packageInfo = null;
                try {

                    // An activity launcher gets an explicit MAIN intent for that component; a
                    // package launcher uses the package's launch intent, which can be null and
                    // then skips the item.
                    if (launcher.getActivity() != null) {
                        ComponentName componentName = new ComponentName(launcher.getPackageName(), launcher.getActivity());
                        icon = packageManager.getActivityIcon(componentName);
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName(launcher.getPackageName(), launcher.getActivity());
                        try {
                            appName = appNameFromPackageName("" + packageManager.getActivityInfo(componentName, 0).loadLabel(packageManager), launcherPackage);
                        } catch (NameNotFoundException ee) {
                            appName = appNameFromPackageName("" + packageInfo.applicationInfo.loadLabel(packageManager), launcherPackage);
                        }
                    } else {
                        packageInfo = packageManager.getPackageInfo(launcher.getPackageName(), 0);
                        icon = packageInfo.applicationInfo.loadIcon(packageManager);
                        intent = packageManager.getLaunchIntentForPackage(launcherPackage);
                        appName = appNameFromPackageName("" + packageInfo.applicationInfo.loadLabel(packageManager), launcherPackage);
                    }
                    if (intent != null && icon != null) {
                        // NEW_TASK is needed because the dock starts activities from a
                        // non-activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The item's name and icon come from the saved launcher record; the
                        // lookups above only decide whether the target exists and can be launched.
                        dockItem = itemFromLauncher(launcher);

                        dockItem.setIntent(intent);
                        getDockItems().add(dockItem);

                        ++i;
                    }
                } catch (NameNotFoundException e) {
                    // launcher target is not installed, skip it
                }
            }
        }

        //add shortcuts
        for (Launcher shortcut : AppContext.db().findLaunchers(Launcher.Scope.SHORTCUT)) {
            // Shortcut intents get NEW_TASK here, and unlike launchers they are added without
            // checking that their target is installed.
            DockItem dockItem = itemFromLauncher(shortcut);
            dockItem.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (!AppContext.settings().isShortcutsBeforeLaunchers()) {
                getDockItems().add(dockItem);
            } else {
                getDockItems().add(0, dockItem);
            }
        }

        for (Launcher contact : AppContext.db().findLaunchers(Launcher.Scope.CONTACT)) {
            DockItem dockItem = itemFromLauncher(contact);

            getDockItems().add(dockItem);
        }

        //add static items
        if (AppContext.settings().hasHomeItem()) {
            getDockItems().add(homeItem);
        }
        if (AppContext.settings().hasBackItem()) {
            getDockItems().add(backItem);
        }
        if (AppContext.settings().hasDetailItem()) {
            getDockItems().add(detailItem);
        }
        if (AppContext.settings().hasHide5Item()) {
            getDockItems().add(hide5Item);
        }
        if (AppContext.settings().hasCloseItem()) {
            getDockItems().add(closeItem);
        }
    }

    /**
     * Builds an item from a saved record. The launcher flag draws the triangle marker and the
     * contact flag routes launching to the contact handling.
     */
    private DockItem itemFromLauncher(Launcher launcher) {
        DockItem dockItem = new DockItem();
        dockItem.setPackageName(launcher.getPackageName());
        dockItem.setIntent(launcher.getIntent());
        dockItem.setName(launcher.getShortName());
        dockItem.setIcon(BitmapUtil.handleEmptyBitmap(launcher.getIconBitmap()));
        if (launcher.getScope() == Launcher.Scope.LAUNCHER || launcher.getScope() == Launcher.Scope.SHORTCUT) {
            dockItem.setLauncher(true);
        }
        if (launcher.getScope() == Launcher.Scope.CONTACT) {
            dockItem.setContact(true);
        }
        return dockItem;
    }

    private String appNameFromPackageName(String name, String packageName) {
        // Labels that look like a package name, two dot-separated letter words followed by a dot,
        // are dropped so the fallback applies.
        if (name.matches("[a-zA-Z]+\\.[a-zA-Z]+\\..*")) {
            name = null;
        }
        String appName = name;
        if (appName == null || appName.equals("")) {
            // Fallback name: the last package segment with its first letter upper-cased.
            String[] pieces = packageName.split("\\.");
            appName = pieces[pieces.length - 1];
            appName = appName.substring(0, 1).toUpperCase() + appName.substring(1);
        }
        // Names of 11 or more characters are cut to 10 plus "..". Example: package
        // org.demo.notepadplus with no label gives Notepadplus, then Notepadplu..
        if (appName.length() >= 11) {
            appName = appName.substring(0, 10);
            appName += "..";
        }
        return appName;
    }

    /**
     * Clearing the selection first means collapsing starts nothing; on a minimized dock
     * toggleVisible expands it instead.
     */
    public void unselectAndHide() {
        selectedDockItem = null;
        toggleVisible();
    }

    private void setHiddenProportions() {
        // Strip length is the configured fraction of the usable length; thickness is
        // (minimized*2+5) dp. Example: minimized 10 gives 25 dp, 50 px at density 2.
        setLayoutParamsWidth(Math.round(getRotateScreenWidth() * AppContext.settings().getMinimizedWidth()));
        hiddenHeight = getDeviceIndependent(AppContext.settings().getMinimized() * 2 + 5);
        setLayoutParamsHeight(hiddenHeight);
    }

    /**
     * Runs from a posted runnable in toggleVisible; it shrinks to the strip, restores the
     * minimized background, shows the view and releases toggleInProgress.
     */
    private synchronized void toggleHide() {
        visible = false;
        moved = false;
        setHiddenProportions();
        setBackground(AppContext.settings(), false);
        setVisibility(View.VISIBLE);
        toggleInProgress = false;
    }

    /**
     * Takes the full usable length and the expanded thickness, then releases toggleInProgress like
     * toggleHide.
     */
    private synchronized void toggleShow() {
        Logger.logInfo("toggleShow " + getRotateScreenWidth() + "x" + visibleHeight);
        Logger.logInfo("toggleShow rotate:" + isRotate());

        setLayoutParamsHeight(visibleHeight);
        setLayoutParamsWidth(getRotateScreenWidth());
        visible = true;
        setBackground(AppContext.settings(), true);
        setVisibility(View.VISIBLE);
        toggleInProgress = false;
    }

    /**
     * Expanding reloads items, hides the view, resizes it in a posted toggleShow and refreshes in
     * a further post. Collapsing first launches the selected item if the touch is inside, then
     * shrinks the same way. Later calls do nothing until the posted step clears toggleInProgress.
     */
    public synchronized void toggleVisible() {
        Logger.logInfo("> progress " + toggleInProgress + " visible " + visible);
        if (!toggleInProgress) {
            toggleInProgress = true;
            if (visible) {
                // isPositionOutside advances countMoved on every call, so this logging call also
                // counts toward the seven-call threshold.
                Logger.logInfo("> outside " + !isPositionOutside(realCurrentX, realCurrentY));
                if (!isPositionOutside(realCurrentX, realCurrentY)) {
                    launchCurrentTask();
                }
                setVisibility(View.INVISIBLE);
                post(new Runnable() {
                    public void run() {
                        toggleHide();
                        post(new Runnable() {
                            public void run() {
                                refreshView();
                            }
                        });

                    }
                });
            } else {
                reloadRecentTasks();
                setVisibility(View.INVISIBLE);
                post(new Runnable() {
                    public void run() {
                        toggleShow();
                        post(new Runnable() {
                            public void run() {
                                // When the strip was narrower than the screen, the touch was
                                // measured from the strip's offset start; adding the window offset
                                // turns it into a full-width coordinate. Example: strip at x 270
                                // with the finger at 100 gives currentX 370.
                                if (AppContext.settings().getMinimizedWidth() < 1.0f) {
                                    if (isRotate()) {
                                        currentX += mLayoutParams.y;
                                    } else {
                                        currentX += mLayoutParams.x;
                                    }
                                }
                                refreshView();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Pushes mLayoutParams to the overlay window and redraws; any failure, such as the view not
     * being attached, is logged and ignored.
     */
    public void refreshView() {
        try {
            Logger.logInfo("Refreshing view " + "H:" + mLayoutParams.height + " W:" + mLayoutParams.width);
            setLayoutParams(mLayoutParams);
            windowManager.updateViewLayout(this, mLayoutParams);
            refreshDrawableState();
            invalidate();
        } catch (Exception e) {
            Logger.logSevere(e);
        }

    }

    /**
     * Reads the contact's _ID from the first row of the given URI, then queries phone data rows of
     * that contact flagged primary and returns the first number, or null. Both cursors are closed
     * in the finally block.
     */
    private String getPrimaryNumber(Uri uri) {
        Cursor cursor = null;
        Cursor numbers = null;
        String contactId = null;
        try {
            cursor = getContext().getContentResolver().query(uri, null, null, null, null);

            if (cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }

            numbers = getContext().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.LABEL
                    },
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                            + " AND " + ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " != 0",
                    new String[]{contactId},
                    null);
            if (numbers.moveToNext()) {
                return numbers.getString(numbers.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }


        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (numbers != null) {
                numbers.close();
            }
        }
        return null;
    }

    /**
     * Starts the selected item. Contacts either dial the primary number directly or open the
     * contact card; other items start their recent or stored intent. Fixed items go home, relaunch
     * the previous task, open app details, or hide the dock for about five seconds.
     */
    private void launchCurrentTask() {
        if (selectedDockItem != null) {
            if (!(selectedDockItem instanceof StaticDockItem)) {
                if (selectedDockItem.isContact()) {
                    try {
                        if (selectedDockItem.getIntent().hasExtra(ContactActivity.EXTRA_CONTACT_URI)) {
                            String contactUri = selectedDockItem.getIntent().getStringExtra(ContactActivity.EXTRA_CONTACT_URI);
                            Logger.logInfo("Contact uri " + contactUri);
                            if (AppContext.settings().isDirectDial()) {
                                String number = getPrimaryNumber(Uri.parse(contactUri));
                                // With no primary number, direct dial falls back to the contact
                                // card: the quick contact popup or a VIEW of the lookup URI.
                                if (number == null) {
                                    Uri lookupUri = ContactsContract.Contacts.getLookupUri(AppContext.getInstance().getContext().getContentResolver(), Uri.parse(contactUri));
                                    if (lookupUri != null) {
                                        Logger.logInfo("Lookup " + lookupUri + " " + lookupUri.toString());
                                        if (AppContext.settings().isQuickContact()) {
                                            ContactsContract.QuickContact.showQuickContact(AppContext.getInstance().getContext(), this, lookupUri, ContactsContract.QuickContact.MODE_LARGE, null);
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(lookupUri);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getContext().startActivity(intent);
                                        }
                                    }
                                } else {
                                    Intent intent = null;
                                    try {
                                        intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + number));
                                        Logger.logInfo("Num " + number);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        AppContext.getInstance().getContext().startActivity(intent);
                                    } catch (Throwable e) {
                                        Logger.logSevere(e);
                                        Uri lookupUri = ContactsContract.Contacts.getLookupUri(AppContext.getInstance().getContext().getContentResolver(), Uri.parse(contactUri));
                                        if (lookupUri != null) {
                                            Logger.logInfo("Lookup " + lookupUri + " " + lookupUri.toString());
                                            if (AppContext.settings().isQuickContact()) {
                                                ContactsContract.QuickContact.showQuickContact(AppContext.getInstance().getContext(), this, lookupUri, ContactsContract.QuickContact.MODE_LARGE, null);
                                            } else {
                                                intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(lookupUri);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getContext().startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            } else {
                                Uri lookupUri = ContactsContract.Contacts.getLookupUri(AppContext.getInstance().getContext().getContentResolver(), Uri.parse(contactUri));
                                if (lookupUri != null) {
                                    Logger.logInfo("Lookup " + lookupUri + " " + lookupUri.toString());
                                    if (AppContext.settings().isQuickContact()) {
                                        ContactsContract.QuickContact.showQuickContact(AppContext.getInstance().getContext(), this, lookupUri, ContactsContract.QuickContact.MODE_LARGE, null);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(lookupUri);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getContext().startActivity(intent);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logSevere(e);
                    }
                } else {
                    try {
                        Intent intent;
                        // The recent-task intent wins, so a task already running is brought
                        // forward instead of being restarted.
                        if (selectedDockItem.getRecentIntent() != null) {
                            intent = selectedDockItem.getRecentIntent();
                        } else {
                            intent = selectedDockItem.getIntent();
                        }
                        // Shortcuts saved with the privileged call action are started as a plain
                        // call.
                        if (intent.getAction().equals("android.intent.action.CALL_PRIVILEGED")) {
                            intent.setAction(Intent.ACTION_CALL);
                        }
                        AppContext.getInstance().getContext().startActivity(intent);
                    } catch (Exception e) {
                        Logger.logSevere(e);
                        // Fallback: the launch intent of the package of the item's stored
                        // component.
                        try {
                            Intent intent = packageManager.getLaunchIntentForPackage(selectedDockItem.getIntent().getComponent().getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContext.getInstance().getContext().startActivity(intent);
                        } catch (Exception ee) {
                            Logger.logSevere(e);
                        }
                    }
                }
            } else if (selectedDockItem.equals(homeItem)) {
                Intent launchAppIntent = new Intent(Intent.ACTION_MAIN);
                launchAppIntent.addCategory(Intent.CATEGORY_HOME);
                launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(launchAppIntent);

            } else if (selectedDockItem.equals(backItem)) {
                //switch back to the previous task
                List<ActivityManager.RecentTaskInfo> tasks = activityManager.getRecentTasks(2, 0);
                int i = 0;
                for (ActivityManager.RecentTaskInfo task : tasks) {
                    if (i == 0) {
                        ++i;
                        continue;
                    }
                    ResolveInfo resolveInfo = packageManager.resolveActivity(task.baseIntent, 0);
                    Intent intent = packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                }
            } else if (selectedDockItem.equals(detailItem)) {
                //open application details of the most recent task
                List<ActivityManager.RecentTaskInfo> tasks = activityManager.getRecentTasks(1, 0);
                for (ActivityManager.RecentTaskInfo task : tasks) {
                    ResolveInfo resolveInfo = packageManager.resolveActivity(task.baseIntent, 0);
                    Intent intent = new Intent();

                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + resolveInfo.activityInfo.packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                }
            } else if (selectedDockItem.equals(hide5Item)) {
                // The dock is removed after half a second and added again after five seconds,
                // staying hidden for about 4.5 seconds.
                this.postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 500);
                this.postDelayed(new Runnable() {
                    public void run() {
                        show();
                    }
                }, 5000);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Rotate-aware views of mLayoutParams: thickness maps to width when rotated, length to height,
     * matching getRotateHeight and getRotateWidth.
     */
    private int getLayoutParamsHeight() {
        return isRotate() ? mLayoutParams.width : mLayoutParams.height;
    }

    private int getLayoutParamsWidth() {
        return !isRotate() ? mLayoutParams.width : mLayoutParams.height;
    }

    private void setLayoutParamsHeight(final int height) {
        if (isRotate()) {
            mLayoutParams.width = height;
        } else {
            mLayoutParams.height = height;
        }
    }

    private void setLayoutParamsPosition(final int pos) {
        if (isRotate()) {
            mLayoutParams.y += pos;
        } else {
            mLayoutParams.x = pos;
        }
    }

    private void setLayoutParamsWidth(final int width) {
        if (!isRotate()) {
            mLayoutParams.width = width;
        } else {
            mLayoutParams.height = width;
        }
    }

    /**
     * Reports a touch as outside only after movement has started and at least seven calls since
     * then, and only when it is farther from the dock's edge than the largest icon plus the
     * offset. Example: height 1845, maxSize 288 and offset 96 give 384, so y 1400 (445 away) is
     * outside.
     */
    public boolean isPositionOutside(float x, float y) {
        if (maxSize == -1) {
            return false;
        }
        // Without movement the counter resets, so a tap with no drag counts as inside.
        if (!moved) {
            countMoved = 0;
            return false;
        } else {
            ++countMoved;
            if (countMoved < 7) {
                return false;
            }
        }
        int dockHeight = maxSize + getYOffsetSize();
        if (isRotate()) {
            if (isFlip()) {
                return x > dockHeight;
            } else {
                return getRotateHeight() - x > dockHeight;
            }
        } else {
            if (isFlip()) {
                return y > dockHeight;
            } else {
                return getRotateHeight() - y > dockHeight;
            }
        }
    }

    /**
     * Stores the raw point for the outside test and the along-dock point for drawing; only
     * movements over 0.05 px along the dock trigger a redraw, and only while expanded.
     */
    public void updatePosition(float x, float y) {
        float currentX = x;
        float currentY = y;

        realCurrentX = x;
        realCurrentY = y;

        if (isRotate()) {
            currentX = y;
            currentY = x;
        }
        float dx = Math.abs(this.currentX - currentX);
        float dy = Math.abs(this.currentY - currentY);
        this.currentX = currentX;
        this.currentY = currentY;
        if (dx > 0.05) {
            if (visible) {
                invalidate();
            }
        }
        if (visible && shown) {
            moved = true;
        }
    }

    /**
     * Lazily built paints are cached in fields; colours taken from settings are read on the first
     * call only.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
        }
        return paint;
    }

    public Paint getPaintMinimized() {
        if (paintMinimized == null) {
            paintMinimized = new Paint();
            paintMinimized.setAntiAlias(true);
            paintMinimized.setPathEffect(new CornerPathEffect(5));
            paintMinimized.setStyle(Paint.Style.FILL);
            paintMinimized.setColor(AppContext.settings().getMinimizedBackgroundColor());
        }
        return paintMinimized;
    }

    public Paint getPaintVisible() {
        if (paintVisible == null) {
            paintVisible = new Paint();
            paintVisible.setAntiAlias(true);
            paintVisible.setPathEffect(new CornerPathEffect(10));
            paintVisible.setStyle(Paint.Style.FILL);
            paintVisible.setColor(AppContext.settings().getBackgroundColor());
        }
        return paintVisible;
    }

    /**
     * Recreated on every call while reflection is on, drawing at alpha 50 out of 255; callers use
     * it only when reflection is enabled.
     */
    public Paint getPaintReflection() {
        if (AppContext.settings().isReflection()) {
            paintReflection = new Paint();
            paintReflection.setAntiAlias(true);
            paintReflection.setStyle(Style.FILL);
            paintReflection.setAlpha(50);
        }
        return paintReflection;
    }

    /**
     * Centre alignment makes the x passed to drawText the middle of the label; the outline paint
     * is drawn first and this fill on top.
     */
    public Paint getTextPaint() {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        return textPaint;
    }

    public Paint getLauncherFillPaint() {
        if (launcherFillPaint == null) {
            launcherFillPaint = new Paint();
            launcherFillPaint.setPathEffect(new CornerPathEffect(8));
            launcherFillPaint.setAntiAlias(true);
            launcherFillPaint.setColor(0xBBFFFFFF);
            launcherFillPaint.setStyle(Style.FILL);
        }
        return launcherFillPaint;
    }

    public Paint getLauncherStrokePaint() {
        if (launcherStrokePaint == null) {
            launcherStrokePaint = new Paint();
            launcherStrokePaint.setPathEffect(new CornerPathEffect(8));
            launcherStrokePaint.setAntiAlias(true);
            launcherStrokePaint.setStrokeWidth(1);
            launcherStrokePaint.setColor(0xBB000000);
            launcherStrokePaint.setStyle(Style.STROKE);
        }
        return launcherStrokePaint;
    }

    public Paint getTextPaintOutline() {
        if (textPaintOutline == null) {
            textPaintOutline = new Paint();
            textPaintOutline.setAntiAlias(true);
            textPaintOutline.setColor(Color.BLACK);
            textPaintOutline.setStyle(Style.STROKE);
            textPaintOutline.setStrokeWidth(4);
            textPaintOutline.setTextAlign(Paint.Align.CENTER);
        }
        return textPaintOutline;
    }

    /**
     * Builds a trapezoid frame from the dock's screen edge to an inner edge at fix from it,
     * spanning from leftMargin to the far margin. Example: unrotated, height 1845, width 1080,
     * margin 100, fix 48 give (0,1845), (100,1797), (980,1797), (1080,1845). It returns the shared
     * reusablePath, so it must be drawn before the next call or launcher marker.
     */
    public Path getFramePath(int dockVerticalOffset, int transitionOffset, int leftMargin) {
        reusablePath.reset();
        float x1, y1, x2, y2, x3, y3, x4, y4;
        int fix = iconHalfSize + dockVerticalOffset + transitionOffset;
        if (isRotate()) {
            x1 = getRotateHeight();
            y1 = 0.0f;
            x2 = getRotateHeight() - fix;
            y2 = leftMargin;
            x3 = getRotateHeight() - fix;
            y3 = getRotateWidth() - leftMargin;
            x4 = getRotateHeight();
            y4 = getRotateWidth();
            if (isFlip()) {
                // The flipped frame hugs the top or left edge at 0, so transitionOffset does not
                // add to its thickness.
                fix -= transitionOffset;
                x1 = 0.0f;
                x2 = fix;
                x3 = fix;
                x4 = 0.0f;
            }
        } else {
            x1 = 0.0f;
            y1 = getRotateHeight();
            x2 = leftMargin;
            y2 = getRotateHeight() - fix;
            x3 = getRotateWidth() - leftMargin;
            y3 = getRotateHeight() - fix;
            x4 = getRotateWidth();
            y4 = getRotateHeight();
            if (isFlip()) {
                fix -= transitionOffset;
                y1 = 0.0f;
                y2 = fix;
                y3 = fix;
                y4 = 0.0f;
            }
        }
        reusablePath.moveTo(x1, y1);
        reusablePath.lineTo(x2, y2);
        reusablePath.lineTo(x3, y3);
        reusablePath.lineTo(x4, y4);
        reusablePath.close();
        return reusablePath;
    }

    /**
     * A triangle whose base lies on the strip's screen-side edge, with its apex at the middle of
     * the opposite edge; a new Path on each call.
     */
    public Path getMinimizedPath() {
        Path path = new Path();
        float x1, y1, x2, y2, x3, y3;
        float h = getRotateHeight();
        float middle = getRotateWidth() / 2;
        if (isRotate()) {
            x1 = getRotateHeight();
            y1 = 0.0f;
            x2 = 0.0f;
            y2 = middle;
            x3 = h;
            y3 = getRotateWidth();
            if (isFlip()) {
                x1 = 0.0f;
                x3 = 0.0f;
                x2 = h;
            }
        } else {
            x1 = 0.0f;
            y1 = h;
            x2 = middle;
            y2 = 0.0f;
            x3 = getRotateWidth();
            y3 = h;
            if (isFlip()) {
                y1 = 0.0f;
                y3 = 0.0f;
                y2 = h;
            }
        }
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        return path;
    }

    /**
     * Legacy layout: each item gets an equal slot of 1.6 icons, capped to the screen. Weights fall
     * off with distance from the touch, raised to the shape's power, then normalise to average 1;
     * the rounding leftover goes to the largest icon so sizes sum to the dock width.
     */
    private void drawDockLegacy(Canvas canvas) {
        maxSize = iconSize * 3;

        int dockCount = getDockItems().size();
        int dockWidth = (int) Math.round(iconSize * dockCount * 1.6);
        if (dockWidth > getRotateScreenWidth()) {
            dockWidth = getRotateScreenWidth();
        }

        int leftMargin = (getRotateScreenWidth() - dockWidth) / 2;

        int slotSize = 0;
        int slotHalfSize = 0;

        // Size used for items at the weight floor, as a fraction of the slot, at most 0.7.
        // Example: width 1080, 10 items, iconSize 96, MEDIUM: 108/96/2 = 0.5625. Other shapes
        // divide by 0.0, which gives infinity and then 0.7.
        double backgroundMaxSize = Math.min(
                ((double) dockWidth / dockCount / iconSize) /
                        (
                                AppContext.settings().getCurveShapeLegacy() == DockShape.SHORT
                                        ? 1.5
                                        : AppContext.settings().getCurveShapeLegacy() == DockShape.MEDIUM ? 2
                                        : AppContext.settings().getCurveShapeLegacy() == DockShape.LONG ? 3 : 0
                        )
                , 0.7);

        int dockVerticalOffset = iconHalfSize * AppContext.settings().getYOffset();
        int transitionOffset = 0;
        if (getRotateScreenHeight() < getRotateHeight()) {
            transitionOffset = getRotateHeight() - getRotateScreenHeight();
        }

        if (visible) {
            if (AppContext.settings().isShowFrame()) {
                canvas.drawPath(getFramePath(dockVerticalOffset, transitionOffset, leftMargin), getPaintVisible());
            }
        } else if (AppContext.settings().isShowMinimized() && AppContext.settings().getMinimizedStyle() == DockMinimizedStyle.ARROW) {
            canvas.drawPath(getMinimizedPath(), getPaintMinimized());
        }

        // Frame or arrow is drawn before this point, so the minimized state is handled by the same
        // method.
        if (!visible || dockCount == 0) {
            return;
        }

        slotSize = dockWidth / dockCount;
        slotHalfSize = slotSize / 2;
        float localCurrentX = this.currentX;
        if (localCurrentX < 0) {
            localCurrentX = 0;
        }
        int x = Math.round(localCurrentX - leftMargin);

        if (x < 0) {
            x = 0;
        }
        if (x > dockWidth) {
            x = dockWidth;
        }

        double[] correctedSizes = new double[dockCount];
        double max = 0;
        int maxPosition = 0;

        // Shifts the magnification centre outward by up to a quarter of the dock width, so end
        // items can reach full size. Example: width 1000 and x 750 give factor 0.5, a shift of
        // 125, so 875.
        double touchKoef = (double) (x - (dockWidth / 2)) / (dockWidth / 2);
        int touchCorrection = (int) Math.round((dockWidth / 4 * touchKoef));
        int xCorrected = x + touchCorrection;

        if (xCorrected < 0) {
            xCorrected = 0;
        }
        if (xCorrected > dockWidth) {
            xCorrected = dockWidth;
        }
        double koefSum = 0;
        selectedDockItem = null;

        for (int i = 0; i < dockCount; ++i) {
            DockItem currentDockItem = getDockItems().get(i);

            // Hit testing uses the uncorrected touch and the previous frame's spans; a touch
            // clamped to either end selects nothing.
            if (x != 0 && x != dockWidth) {
                if (x >= currentDockItem.getFromX() && x <= currentDockItem.getToX()) {
                    selectedDockItem = currentDockItem;
                }
            } else {
                selectedDockItem = null;
            }

            // 1 at the corrected touch point, falling linearly to 0 one dock width away.
            double distance = 1.0d - (double) Math.abs((i * slotSize) + slotHalfSize - xCorrected) / (dockWidth);

            float power = AppContext.settings().getCurveShapeLegacy().getPower();

            double koef = Math.pow(distance, power);
            // A positive max acts as a floor on the weight, keeping distant icons from shrinking
            // to nothing.
            if (AppContext.settings().getCurveShapeLegacy().getMax() > 0) {
                koef = Math.max(koef, AppContext.settings().getCurveShapeLegacy().getMax());
            }
            koefSum += koef;

            correctedSizes[i] = koef;
        }

        for (int i = 0; i < dockCount; ++i) {
            // Normalises so the weights average 1. Example: weights 1, 0.5, 0.5 sum to 2 and
            // become 1.5, 0.75, 0.75.
            double corrected = correctedSizes[i] * dockCount / koefSum;

            // Items whose raw weight equals the floor exactly use the background size instead of
            // the normalised one.
            if (correctedSizes[i] == AppContext.settings().getCurveShapeLegacy().getMax()) {
                correctedSizes[i] = backgroundMaxSize;
            } else {
                correctedSizes[i] = corrected;
            }
        }

        double correctionSum = 0;
        int i = 0;
        for (double size : correctedSizes) {
            // This local iconSize hides the field; it is the rounded pixel size of one item.
            double iconSize = Math.round(slotSize * size);
            if (iconSize > max) {
                max = iconSize;
                maxPosition = i;
            }
            correctionSum += iconSize;
            ++i;
        }
        //increase largest korector size to get result with whole size
        long maximumCorrection = Math.round((double) slotSize * dockCount - correctionSum);

        //	draw icons
        long currentPosition = 0;

        i = 0;
        for (DockItem dockItem : getDockItems()) {
            Bitmap iconBitmap = dockItem.getIcon();

            double size = slotSize * correctedSizes[i];
            if (i == maxPosition) {
                size += maximumCorrection;
            }

            long currentSize = Math.round(size);

            if (currentSize > 0) {
                reusableMatrix.reset();
                reusableReflectionMatrix.reset();
                float fcurrentSize = ((float) currentSize) / iconBitmap.getWidth();
                reusableMatrix.postScale(fcurrentSize, ((float) currentSize) / iconBitmap.getHeight());
                reusableReflectionMatrix.postScale(((float) currentSize) / iconBitmap.getWidth(), ((float) currentSize) / iconBitmap.getHeight());
                if (isRotate()) {
                    reusableReflectionMatrix.postScale(-1, 1);
                } else {
                    reusableReflectionMatrix.postScale(1, -1);
                }
                float nameCoordinateX = 0, nameCoordinateY = 0;
                float xpos, ypos, xposReflection, yposReflection;
                if (isRotate()) {
                    if (isFlip()) {
                        xpos = (float) dockVerticalOffset;
                    } else {
                        xpos = (float) (visibleHeight - currentSize - dockVerticalOffset - transitionOffset);
                    }
                    ypos = (float) (leftMargin + currentPosition);
                    yposReflection = ypos;
                    if (isFlip()) {
                        xposReflection = xpos;
                    } else {
                        xposReflection = xpos + (float) (2 * currentSize);
                    }

                    // Unlike drawDock, the label is also shown for a touch at 0, since only the
                    // span test applies here.
                    if (x >= dockItem.getFromX() && x <= dockItem.getToX()) {
                        if (isFlip()) {
                            nameCoordinateX = xpos + currentSize + (iconHalfSize / 2);
                        } else {
                            nameCoordinateX = xpos - (iconHalfSize / 2);
                        }
                        nameCoordinateY = ypos + (float) (currentSize / 2);

                    }
                } else {
                    if (isFlip()) {
                        ypos = (float) dockVerticalOffset;
                    } else {
                        ypos = (float) (visibleHeight - currentSize - dockVerticalOffset - transitionOffset);
                    }
                    xpos = (float) (leftMargin + currentPosition);
                    if (isFlip()) {
                        yposReflection = ypos;
                    } else {
                        yposReflection = ypos + (float) (2 * currentSize);
                    }
                    xposReflection = xpos;
                    if (x >= dockItem.getFromX() && x <= dockItem.getToX()) {
                        if (isFlip()) {
                            nameCoordinateY = ypos + currentSize + (iconHalfSize / 2);
                        } else {
                            nameCoordinateY = ypos - (iconHalfSize / 2);
                        }
                        nameCoordinateX = xpos + (float) (currentSize / 2);
                    }
                }
                reusableMatrix.postTranslate(xpos, ypos);

                canvas.drawBitmap(iconBitmap, reusableMatrix, getPaint());
                if (AppContext.settings().isMarkLaunchers() && dockItem.isLauncher()) {
                    reusablePath.reset();
                    reusablePath.moveTo(xpos + (float) (currentSize / 3), ypos + currentSize);
                    reusablePath.lineTo(xpos + currentSize - (float) (currentSize / 3), ypos + currentSize);
                    reusablePath.lineTo(xpos + (float) (currentSize / 2), ypos + currentSize - currentSize / 5);
                    reusablePath.close();
                    canvas.drawPath(reusablePath, getLauncherFillPaint());
                    getLauncherStrokePaint().setStrokeWidth((float) (currentSize / 30));
                    canvas.drawPath(reusablePath, getLauncherStrokePaint());
                }
                if (AppContext.settings().isReflection()) {
                    reusableReflectionMatrix.postTranslate(xposReflection, yposReflection);
                    canvas.drawBitmap(iconBitmap, reusableReflectionMatrix, getPaintReflection());
                }
                if (x >= dockItem.getFromX() && x <= dockItem.getToX()) {
                    getTextPaintOutline().setTextSize((float) (currentSize / 5));
                    getTextPaint().setTextSize((float) (currentSize / 5));
                    if (isRotate()) {
                        canvas.rotate(isFlip() ? 90f : -90f, nameCoordinateX, nameCoordinateY);
                    }
                    canvas.drawText(dockItem.getName(), nameCoordinateX, nameCoordinateY, getTextPaintOutline());
                    canvas.drawText(dockItem.getName(), nameCoordinateX, nameCoordinateY, getTextPaint());
                    if (isRotate()) {
                        canvas.rotate(isFlip() ? -90f : 90f, nameCoordinateX, nameCoordinateY);
                    }
                }
                // Spans are stored relative to the dock start, matching x, for the next frame's
                // hit test.
                dockItem.setFromX(currentPosition);
                dockItem.setToX((int) (currentPosition + size));
            }
            currentPosition += currentSize;
            i++;
        }
    }

}
