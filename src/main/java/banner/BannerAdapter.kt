/*
 * Shows plan items as a looping banner that advances by itself and ignores touch. With two or more
 * items the adapter reports Int.MAX_VALUE rows, and onBindViewHolder maps each row back to an item
 * with a modulo, so forward scrolling never reaches an end. Attaching to a RecyclerView captures
 * its context, starts an AutoScrollRunnable that reposts itself every 5000 ms, and installs a
 * listener that swallows touches. Detaching cancels the runnable. onCreateViewHolder searches
 * generic type arguments for a BaseViewHolder subclass and otherwise builds a plain
 * BaseViewHolder.
 */
package banner

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.widget.banner.SingleBannerLayoutManager
import java.lang.ref.WeakReference
import java.lang.reflect.GenericSignatureFormatError
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.MalformedParameterizedTypeException
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

class BannerAdapter(val items: List<PlanItem>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned only in onAttachedToRecyclerView; creating a view holder before attachment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    private var autoScrollRunnable: AutoScrollRunnable? = null

    override fun getItemCount(): Int {
        // A null or empty list gives 0 and a single item gives 1, so neither case wraps; two or
        // more items give Int.MAX_VALUE.
        return (items?.size ?: 0).let {
            if (it > 1) {
                Int.MAX_VALUE
            } else {
                it
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        context = recyclerView.context
        val runnable = AutoScrollRunnable(recyclerView)
        autoScrollRunnable = runnable
        // The first step runs 5000 ms after attach; after that the runnable reschedules itself.
        recyclerView.postDelayed(runnable, 5000L)
        // 拦截滑动事件
        recyclerView.setOnTouchListener(TouchBlocker.instance)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val planItem = if (items != null) {
            // Wraps the virtual position into the list. For example, with 3 items position 7 gives
            // 7 % 3 = 1, the second item. An empty list reports zero rows, so this branch never
            // divides by zero.
            items[position % items.size]
        } else {
            null
        }
        (holder as BaseViewHolder).setText(R.id.tv_medicine_name, planItem?.name)
            .setText(R.id.tv_time, planItem?.time)
            .setText(R.id.tv_stat, planItem?.state)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.layout_item_single_banner, parent, false)
        var clz: Class<*>? = null
        var z: Class<*>? = BannerAdapter::class.java
        // Walks up from BannerAdapter through its superclasses until one yields a class. If none
        // does, z runs out to null and clz stays null.
        while (clz == null && z != null) {
            clz = findViewHolderClass(z)
            z = z.superclass
        }
        return if (clz == null) {
            BaseViewHolder(itemView)
        } else {
            try {
                // The constructor of a non-static member class takes the enclosing instance as its
                // first parameter, so the adapter is passed before the view.
                if (clz.isMemberClass && !Modifier.isStatic(clz.modifiers)) {
                    clz.getDeclaredConstructor(javaClass, View::class.java)
                        .run {
                            isAccessible = true
                            newInstance(this@BannerAdapter, itemView) as BaseViewHolder
                        }
                } else {
                    clz.getDeclaredConstructor(View::class.java)
                        .run {
                            isAccessible = true
                            newInstance(itemView) as BaseViewHolder
                        }
                }
            } catch (e: NoSuchMethodException) {
                // Reflection failures are only logged; the row still gets a plain BaseViewHolder.
                e.printStackTrace()
                BaseViewHolder(itemView)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                BaseViewHolder(itemView)
            } catch (e: InstantiationException) {
                e.printStackTrace()
                BaseViewHolder(itemView)
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
                BaseViewHolder(itemView)
            }
        }
    }

    // 从泛型父类的类型参数中查找 BaseViewHolder 子类
    private fun findViewHolderClass(z: Class<*>): Class<*>? {
        try {
            val type = z.genericSuperclass
            // Only a generic superclass carries type arguments. For each argument, a plain class,
            // or the raw type of a parameterized one, is returned if it extends BaseViewHolder;
            // the first match wins.
            if (type is ParameterizedType) {
                for (temp in type.actualTypeArguments) {
                    if (temp is Class<*>) {
                        if (BaseViewHolder::class.java.isAssignableFrom(temp)) {
                            return temp
                        }
                    } else if (temp is ParameterizedType) {
                        val rawType = temp.rawType
                        if (rawType is Class<*> && BaseViewHolder::class.java.isAssignableFrom(rawType)) {
                            return rawType
                        }
                    }
                }
            }
        } catch (e: GenericSignatureFormatError) {
            e.printStackTrace()
        } catch (e: TypeNotPresentException) {
            e.printStackTrace()
        } catch (e: MalformedParameterizedTypeException) {
            e.printStackTrace()
        }
        return null
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Cancels the runnable stored by the latest attach so it stops rescheduling.
        recyclerView.removeCallbacks(autoScrollRunnable)
    }

    private class AutoScrollRunnable(view: RecyclerView) : Runnable {

        /**
         * A weak reference keeps queued callbacks from holding the view. Once the view is
         * collected, run() does nothing and does not repost.
         */
        private val viewRef: WeakReference<RecyclerView> = WeakReference(view)

        override fun run() {
            val recyclerView = viewRef.get()
            recyclerView?.let {
                synchronized(this) {
                    it.adapter?.run {
                        if (itemCount > 1) {
                            // Whenever more than one row exists, the RecyclerView must use
                            // SingleBannerLayoutManager; any other manager throws
                            // ClassCastException here.
                            val lm = it.layoutManager as SingleBannerLayoutManager
                            it.smoothScrollToPosition(lm.currentPosition() + 1)
                        }
                    }
                }
                // Reposts even when nothing scrolled, so the check repeats every 5000 ms until the
                // callbacks are removed or the view is gone.
                recyclerView.postDelayed(this, 5000L)
            }
        }

    }

    private class TouchBlocker : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Returning true consumes every event, so drags and flings never reach the
            // RecyclerView's own handling.
            return true
        }

        companion object {
            val instance: TouchBlocker = TouchBlocker()
        }
    }

}
