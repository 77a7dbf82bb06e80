/*
 * Vertical wheel picker that draws a list of strings as if printed on a turning drum.
 * measureLayout derives the row height and selection band from the view height. onDraw turns the
 * shared scrollOffset into a centre index plus a sub-row shift and projects each visible row with
 * sine and cosine, while onTouchEvent moves scrollOffset with the finger. On release
 * scheduleScroll sets snapOffset and runs a SmoothScrollTask every 10 ms on one background thread.
 * Items must be set and the view measured before positions and drawing take effect.
 */
package com.renmevo.medicalkit.widget.time.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.ui.widget.picker.wheel.callback.OnWheelListener;
import app.ui.widget.picker.wheel.callback.SmoothScrollTask;
import app.ui.widget.picker.wheel.callback.WheelGestureListener;
import app.ui.widget.picker.wheel.callback.WheelHandler;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.SizeUtils;

public class WheelVew extends View {


    public float textScaleX = 1.1f;

    /**
     * CLICK keeps the snapOffset its caller computed; FLING and DAGGLE make scheduleScroll round
     * it to the nearest row.
     */
    public enum ScrollAction {
        CLICK,
        FLING,
        DAGGLE
    }

    /**
     * One thread, so scroll tasks run one at a time.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static final int DEFAULT_TEXT_SIZE = SizeUtils.dp2px(50.0F);
    /**
     * The active snap task; cancelFuture clears it before a new one starts or when a touch begins.
     */
    public ScheduledFuture<?> scrollFuture;

    public Paint centerPaint;//中间文字画笔
    public Paint outerPaint;//外面文字画笔

    public int textSize = DEFAULT_TEXT_SIZE;//文字字体大小
    public int contentWidth;//内容的宽度

    public int outerTextColor = Color.parseColor("#66333333");//外部文字的颜色
    public int centerTextColor = Color.parseColor("#333333");//中间text 的颜色

    public float lineSpacingMultiplier = 2f;//行间距

    public boolean cyclic = true;//是否循环
    public Context context;
    public int paddingLeft;
    public int paddingRight;

    public List<String> items;

    public int visibleCount = 9;//显示数量
    public int itemHeight;

    public int arcLength;//弧长

    public Rect textBounds = new Rect();//文字字体宽高的范围
    public int selectedItem;//被选中的item

    public int centerIndex;//中间的item

    public int selectedTop;//中间item 上边的
    public int selectedBottom;

    public int measuredHeight;//测量的高度

    public int centerY;

    /**
     * 当前显示的文字
     */
    public String[] visibleItems;

    public Handler handler;

    /**
     * Pixels scrolled since startPosition was centred; positive values bring later items to the
     * centre, one row per lineSpacingMultiplier*itemHeight.
     */
    public int scrollOffset;

    /*当前默认选中项的索引*/
    public int startPosition;

    /**
     * Distance handed to SmoothScrollTask, taken from the tap position or rounded to the nearest
     * row.
     */
    public int snapOffset;/*滚动的距离*/

    public int scrolledItems;/*滚动的数量*/

    public OnWheelListener listener;

    public float lastTouchY;

    public GestureDetector gestureDetector;

    public long touchDownTime = 0;


    public WheelVew(Context context) {
        super(context);
        init(context);
    }

    public WheelVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelVew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void cancelFuture() {
        if (null != scrollFuture && !scrollFuture.isCancelled()) {
            // cancel(true) may interrupt the task while it runs; nulling the reference makes a
            // repeat call do nothing.
            scrollFuture.cancel(true);
            scrollFuture = null;
        }
    }

    public void setDividerColor(int dividerRealColor) {

    }

    public void setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
        centerPaint.setColor(centerTextColor);
    }

    public void setOuterTextColor(int outerTextColor) {
        this.outerTextColor = outerTextColor;
        outerPaint.setColor(outerTextColor);
    }

    /**
     * Stores the factor without calling the View implementation, so the view itself is not scaled.
     */
    @Override
    public void setScaleX(float scaleX) {
        this.textScaleX = scaleX;
    }

    /**
     * 设置字体大小
     */
    public final void setTextSize(float size) {
        // Size is in dp: 18 at density 3 gives 54 px. Unlike init, the centre paint gets no
        // textScaleX here.
        if (size > 0f) {
            this.textSize = (int) (context.getResources().getDisplayMetrics().density * size);
            outerPaint.setTextSize(this.textSize);
            centerPaint.setTextSize(this.textSize);
        }
    }

    /**
     * 添加内容
     */
    public final void setItems(List<String> items) {
        this.items = items;
        // Does nothing until the view is measured; onMeasure repeats it then.
        measureLayout();
        invalidate();
    }

    /**
     * 当前位置
     */
    public void setCurrentPosition(int position) {
        if (items == null || items.isEmpty()) {
            return;
        }

        int size = items.size();
        // Out-of-range positions and the already selected item are ignored; otherwise clearing
        // both offsets jumps there without animation.
        if (position >= 0
                && position < size
                && position != selectedItem) {
            startPosition = position;
            scrollOffset = 0;
            snapOffset = 0;
            invalidate();
        }
    }

    public final void setInitPosition(int position) {
        // A position at or past the item count, or any position before setItems, is ignored.
        if (position < 0) {
            this.startPosition = 0;
            return;
        }

        if (null != items && items.size() > position) {
            this.startPosition = position;
        }
    }

    public final void setListener(OnWheelListener listener) {
        this.listener = listener;
    }

    /**
     * 设置间距, 需大于1
     */
    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier > 1.0f) {
            this.lineSpacingMultiplier = multiplier;
        }
    }

    public void setItemsVisibleCount(int count) {
        // Even counts are rejected so one row sits in the middle; row height follows at the next
        // measureLayout.
        if (count % 2 == 0) {
            return;
        }
        if (count != visibleCount) {
            visibleCount = count;
            visibleItems = new String[visibleCount];
        }
    }

    public final void init(Context context) {
        this.context = context;
        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);

        visibleItems = new String[visibleCount];
        scrollOffset = 0;
        // -1 marks no position chosen yet, so measureLayout picks the default.
        startPosition = -1;

        /**
         * 两边文字的画笔
         */
        outerPaint = new Paint();
        outerPaint.setColor(outerTextColor);
        outerPaint.setAntiAlias(true);
        outerPaint.setTypeface(Typeface.MONOSPACE);
        outerPaint.setTextSize(textSize);

        /**
         * 中间文字的画笔
         */
        centerPaint = new Paint();
        centerPaint.setColor(centerTextColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setTypeface(Typeface.MONOSPACE);
        // textScaleX is applied here once. Calling setScaleX later has no effect on the text.
        centerPaint.setTextSize(textSize * textScaleX);

    }

    /**
     * 测量layout
     */
    public final void measureLayout() {
        if (items == null || items.size() == 0) {
            return;
        }
        contentWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        if (contentWidth == 0 || measuredHeight == 0) {
            return;
        }

        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        // contentWidth becomes the right edge of the text area, used with paddingLeft by
        // centerTextX.
        contentWidth -= paddingRight;
        centerPaint.getTextBounds("星期", 0, 2, textBounds);
        // Replaced on the next steps, so row height depends only on view height, visibleCount and
        // lineSpacingMultiplier.
        itemHeight = textBounds.height();

        // Half the circumference of a circle whose diameter is the view height: the visible front
        // of the drum.
        arcLength = (int) (measuredHeight * Math.PI / 2);

        // visibleCount-1 row pitches span that arc: height 600 gives arc 942, and with 9 rows and
        // multiplier 2, itemHeight 942/16 = 58, pitch 116.
        itemHeight = (int) (arcLength / ((visibleCount - 1) * lineSpacingMultiplier));

        /**
         * 位置属性
         */
        centerY = measuredHeight / 2;
        // Band of one pitch around the centre: 600 and 116 give 242 to 358.
        selectedTop = (int) ((measuredHeight - lineSpacingMultiplier * itemHeight) / 2f);
        selectedBottom = (int) ((measuredHeight + lineSpacingMultiplier * itemHeight) / 2f);

        if (startPosition == -1) {
            if (cyclic) {
                // e.g. 12 items start at 6.
                startPosition = (items.size() + 1) / 2;
            } else {
                startPosition = 0;
            }
        }

        centerIndex = startPosition;

    }


    public void scheduleScroll(ScrollAction action) {
        cancelFuture();
        if (action == ScrollAction.FLING || action == ScrollAction.DAGGLE) {
            // One row pitch, shadowing the field of the same name.
            float itemHeight = lineSpacingMultiplier * this.itemHeight;
            // The double modulo keeps the remainder in [0, pitch) for negative offsets: pitch 116
            // and offset -50 give 66.
            int remainder = (int) ((scrollOffset % itemHeight + itemHeight) % itemHeight);
            snapOffset = remainder;
            // Over half a row rounds forward (66 gives +50, landing on 0); otherwise back, e.g.
            // offset 30 gives -30.
            if (remainder > itemHeight / 2.0f) {
                snapOffset = (int) (itemHeight - snapOffset);
            } else {
                snapOffset = -snapOffset;
            }
        }

        // Starts at once and repeats every 10 ms on the scheduler thread, not the UI thread.
        scrollFuture = scheduler.scheduleWithFixedDelay(new SmoothScrollTask(this, snapOffset), 0, 10, TimeUnit.MILLISECONDS);

    }

    public final int centerTextX(String text, Paint paint, Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The paint's size already gives the drawn width (textScaleX is in the centre paint's size).
        int textWidth = bounds.width();
        // Width 400 with paddings 20 and text 100 gives (380-20-100)/2+20 = 150. Overwrites the
        // bounds rect passed in.
        return (contentWidth - paddingLeft - textWidth) / 2 + paddingLeft;
    }

    public final int getSelectedItem() {
        return selectedItem;
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (items == null || items.isEmpty()) {
            return;
        }

        // Whole rows scrolled, truncated toward zero: offset -300 with pitch 116 gives -2.
        scrolledItems = (int) (scrollOffset / (lineSpacingMultiplier * itemHeight));
        // With 12 items and start 6 that is 4; the checks below wrap a cyclic wheel or clamp a
        // non-cyclic one.
        centerIndex = startPosition + (scrolledItems % items.size());
        if (!cyclic) {
            if (centerIndex < 0) {
                centerIndex = 0;
            }
            if (centerIndex > items.size() - 1) {
                centerIndex = items.size() - 1;
            }
        } else {
            if (centerIndex < 0) {
                centerIndex = items.size() + centerIndex;
            }
            if (centerIndex > items.size() - 1) {
                centerIndex = centerIndex - items.size();
            }
        }

        /*绘制Y轴偏移*/
        int rowOffset = (int) (scrollOffset % (lineSpacingMultiplier * itemHeight));

        for (int i = 0; i < visibleCount; i++) {
            // Row i shows the item visibleCount/2-i before centre: with 9 rows, centerIndex-4 to
            // centerIndex+4.
            int index = centerIndex - (visibleCount / 2 - i);
            if (cyclic) {
                while (index < 0) {
                    index += items.size();
                }
                while (index > items.size() - 1) {
                    index -= items.size();
                }
                visibleItems[i] = items.get(index);
            } else if (index < 0) {
                visibleItems[i] = "";
            } else if (index > items.size() - 1) {
                visibleItems[i] = "";
            } else {
                visibleItems[i] = items.get(index);
            }
        }

        for (int i = 0; i < visibleCount; i++) {
            canvas.save();
            //Wheel Rotation
            float itemHeight = this.itemHeight * lineSpacingMultiplier;//实际文理item的高.
            // Position along the arc, 0 at the top and π at the bottom; rowOffset keeps the
            // dividend's sign (-300 gives -68) and shifts every row.
            double radian = ((i * itemHeight) - rowOffset) * Math.PI / arcLength;//弧度

            // With zero offset, row 0 sits exactly at 0 and is skipped.
            if (radian >= Math.PI
                    || radian <= 0) {
                canvas.restore();
                continue;
            }

            // Projects the arc position onto the height, raised by half a row: in the example
            // sizes, row 4 at zero offset has radian about 1.547 and lands near 264.
            int translateY = (int) (centerY - Math.cos(radian) * centerY - (Math.sin(radian) * this.itemHeight / 2.0D));
            canvas.translate(0.0F, translateY);
            // Squashing by sin(radian) makes rows near the edges look tilted away.
            canvas.scale(1.0F, (float) Math.sin(radian));


            // A row across the band's top edge is split by clips in row-local coordinates: outer
            // colour above, centre colour below.
            if (translateY <= selectedTop && this.itemHeight + translateY >= selectedTop) {
                /**
                 * 上边
                 */
                canvas.save();
                canvas.clipRect(0, 0, contentWidth, selectedTop - translateY);
                canvas.drawText(visibleItems[i], centerTextX(visibleItems[i], outerPaint, textBounds), this.itemHeight, outerPaint);
                canvas.restore();

                /**
                 * 中间
                 */
                canvas.save();
                canvas.clipRect(0, selectedTop - translateY, contentWidth, (int) (itemHeight));
                canvas.drawText(visibleItems[i], centerTextX(visibleItems[i], centerPaint, textBounds), this.itemHeight, centerPaint);
                canvas.restore();
            } else if (translateY <= selectedBottom && this.itemHeight + translateY >= selectedBottom) {
                /**
                 * 中间
                 */
                canvas.save();
                canvas.clipRect(0, 0, contentWidth, selectedBottom - translateY);
                canvas.drawText(visibleItems[i], centerTextX(visibleItems[i], centerPaint, textBounds), this.itemHeight, centerPaint);
                canvas.restore();
                /**
                 * 下边
                 */
                canvas.save();
                canvas.clipRect(0, selectedBottom - translateY, contentWidth, (int) (itemHeight));
                canvas.drawText(visibleItems[i], centerTextX(visibleItems[i], outerPaint, textBounds), this.itemHeight, outerPaint);
                canvas.restore();
                /**
                 * 中间间的
                 */
            } else if (translateY >= selectedTop && translateY + this.itemHeight <= selectedBottom) {
                // Wholly inside the band, like row 4 at 264 to 322 within 242 to 358, so it is the
                // selection.
                canvas.clipRect(0, 0, contentWidth, (int) (itemHeight));
                //求出文字的x
                int textX = centerTextX(visibleItems[i], centerPaint, textBounds);
                canvas.drawText(visibleItems[i], textX, this.itemHeight, centerPaint);
                // indexOf returns the first equal string, so with duplicate entries selectedItem
                // is the first of them.
                selectedItem = items.indexOf(visibleItems[i]);
            } else {
                /**
                 * 其他区域
                 */
                canvas.clipRect(0, 0, contentWidth, (int) (itemHeight));
                canvas.drawText(visibleItems[i], centerTextX(visibleItems[i], outerPaint, textBounds), this.itemHeight, outerPaint);
            }
            // Pairs with the save at loop start, undoing translate, scale and clip.
            canvas.restore();

        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view shown again after a detach gets a new scroll thread.
        if (scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the scroll thread, which would otherwise keep running and hold this view.
        scheduler.shutdownNow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super so the measured width and height are current.
        measureLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports the event handled, the release below skips its own snap.
        boolean eventConsumed = gestureDetector.onTouchEvent(event);
        float itemHeight = this.itemHeight * lineSpacingMultiplier;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // A touch stops any running snap so the finger takes over.
                cancelFuture();
                lastTouchY = event.getRawY();
                if (getParent() != null) {//禁止父元素拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving up gives positive dy, bringing later items to the centre.
                float dy = lastTouchY - event.getRawY();
                lastTouchY = event.getRawY();
                scrollOffset += dy;//修改滚动偏移值

                if (!cyclic) {//非循环处理
                    // Limits keep the first or last item from passing the centre: start 0, 12
                    // items, pitch 116 give 0 to 1276.
                    float top = -startPosition * itemHeight;
                    float bottom = (items.size() - 1 - startPosition) * itemHeight;
                    if (scrollOffset < top) {
                        scrollOffset = (int) top;
                    } else if (scrollOffset > bottom) {
                        scrollOffset = (int) bottom;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            default:
                if (!eventConsumed) {
                    float y = event.getY();
                    // This inverts the projection, turning the tap y into a distance along the arc
                    // from the top. y = centerY gives half the arc, the centre row.
                    double arcDistance = Math.acos((centerY - y) / centerY) * centerY;
                    // Row slot hit, counted from the top: y 300 in a 600 view gives arc 471 and
                    // (471+58)/116 = 4, the centre; y 100 gives arc 252 and slot 2.
                    int circlePosition = (int) ((arcDistance + itemHeight / 2) / itemHeight);
                    float extraOffset = scrollOffset % itemHeight;
                    // Slot 2 gives -232 minus the sub-row remainder, two rows back; slot 4 only
                    // realigns.
                    snapOffset = (int) ((circlePosition - visibleCount / 2) * itemHeight - extraOffset);//修改选择项

                    // Presses over 120 ms round to the nearest row, discarding the tap target;
                    // shorter ones use it.
                    if ((System.currentTimeMillis() - touchDownTime) > 120) {
                        scheduleScroll(ScrollAction.DAGGLE);
                    } else {
                        scheduleScroll(ScrollAction.CLICK);
                    }
                }

                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        invalidate();
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }
}
