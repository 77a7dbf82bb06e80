/*
 * Lets a scrollable child sit inside a ViewPager2 by deciding, gesture by gesture, whether the
 * pager may take the touch stream. It finds the nearest ViewPager2 ancestor and checks whether the
 * single child can scroll along that pager's axis. On a down event it blocks ancestor
 * interception. Once movement passes the touch slop, it keeps or releases that block depending on
 * direction.
 */
package com.renmevo.medicalkit.widget.viewpage2

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_HORIZONTAL
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_VERTICAL
import kotlin.math.abs

class NestedScrollableHost : FrameLayout {

    constructor(context: Context) : super(context) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private var touchSlop = 0
    private var downX = 0f
    private var downY = 0f

    /**
     * Only the first child is checked; with no child every scroll query returns false.
     */
    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    // 查找当前View的ViewPager2对象
    private val parentViewPager: ViewPager2?
        get() {
            // Walks up the parent chain until a ViewPager2 is found or a parent is not a View, in
            // which case the result is null.
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    fun canScroll(orientation: Int, delta: Float): Boolean {
        // The sign is flipped because a finger moving by a positive delta scrolls content toward
        // the negative direction; delta -1 asks whether the child can scroll toward +1, right or
        // down.
        val direction = -Math.signum(delta).toInt()
        return when (orientation) {
            ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(direction) ?: false
            ORIENTATION_VERTICAL -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {

        parentViewPager?.let { parent ->
            val canNotScroll = !canScroll(parent.orientation, -1f) && !canScroll(parent.orientation, 1f)

            // A child that cannot scroll either way gets no special handling, so the pager behaves
            // as usual.
            if (canNotScroll) {
                return super.onInterceptTouchEvent(e)
            }

            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    // Blocking here keeps the pager from taking the gesture before its direction
                    // is known.
                    this.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = e.x - downX
                    val dy = e.y - downY

                    val isVpHorizontal = parent.orientation == ORIENTATION_HORIZONTAL

                    // 拿到x轴和y轴滑动的距离差值
                    val scaledDx = abs(dx) * (if (isVpHorizontal)
                        .5f else 1f)
                    val scaledDy = abs(dy) * (if (isVpHorizontal)
                        1f else .5f)

                    // Movement along the pager axis is halved before comparing, so cross-axis
                    // motion wins ties. Example with a horizontal pager, slop 8, dx 30, dy 20:
                    // scaledDx is 15 and scaledDy is 20, so the move counts as vertical and
                    // ancestors may intercept.
                    if (scaledDx > touchSlop || scaledDy > touchSlop) {
                        if (isVpHorizontal == (scaledDy > scaledDx)) {
                            // 如果滑动方向与ViewPager2方向垂直，则需要拦截事件，由父View处理
                            this.parent.requestDisallowInterceptTouchEvent(false)
                        } else {
                            // 如果滑动方向与ViewPager2方向平行，则需要由自身处理
                            val direction = if (isVpHorizontal) dx else dy

                            when {
                                // 如果不能被滑动则交由父View处理， 包括类似ScrollView正好滑动到尽头的情况
                                !canScroll(parent.orientation, direction) -> {
                                    // 如果不能被滑动则交由父View处理
                                    this.parent.requestDisallowInterceptTouchEvent(false)
                                }
                                else -> {
                                    // 拦截事件，子View处理滑动
                                    this.parent.requestDisallowInterceptTouchEvent(true)
                                }
                            }

                        }
                    }
                }
            }
        }


        // The host never intercepts by its own decision; it only toggles the parent's disallow
        // flag and returns the FrameLayout result.
        return super.onInterceptTouchEvent(e)
    }

}
