package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renmevo.medicalkit.R

/**
 * 所有 {@code Fragment} 的基类。
 * <p>
 * 提供统一的视图管理、生命周期回调和错误展示机制。
 * 视图只惰性创建一次，重复进入可复用。
 * </p>
 * <p>
 * 创建步骤：
 * <ol>
 *   <li>{@link #getLayoutId()} — 提供 layout 资源 ID</li>
 *   <li>{@link #initViews()} — 绑定视图、设置适配器</li>
 *   <li>{@link #initData()} — 注册数据观察者</li>
 *   <li>{@link #initListeners()} — 绑定点击事件</li>
 *   <li>{@link #loadData()} — 首次启动加载数据</li>
 * </ol>
 * </p>
 */
abstract class BaseFragment : Fragment() {
    private var rootView: View? = null
    protected var hasLoaded = false
    protected var errorView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated once per fragment instance and reused on later calls.
        if (null == rootView) {
            rootView = inflater.inflate(
                getLayoutId(),
                container, false
            )
        }
        // A reused view may still be attached to its previous container; Android rejects adding a
        // view that already has a parent, so it is detached first.
        val viewGroup = rootView!!.parent as ViewGroup?
        viewGroup?.removeView(rootView)
        return rootView
    }

    override fun onPause() {
        // 标记生命周期回调已执行
        super.onPause()
        onPauseCallback()
    }

    override fun onResume() {
        // 标记生命周期回调已执行
        super.onResume()
        // loadData runs at most once per instance. hasLoaded is set only after it returns, so if
        // it throws, the next call tries again.
        if (!hasLoaded) {
            loadData()
            hasLoaded = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs on every view creation, even when the view itself is reused, so these hooks must
        // tolerate running more than once.
        initViews()
        initData()
        initListeners()
    }

    /**
     * 提供页面 layout 资源 ID。
     */
    abstract fun getLayoutId(): Int

    /**
     * 绑定视图、初始化 RecyclerView 适配器等。
     */
    open fun initViews() {}

    /**
     * 绑定点击事件监听器。
     */
    open fun initListeners() {}

    /**
     * 注册数据观察者。
     */
    open fun initData() {}

    /**
     * 首次进入页面时加载数据。
     * <p>
     * 在页面首次 resume 时触发，后续 resume 不再调用。
     * </p>
     */
    open fun loadData() {}

    /**
     * 页面暂停时的回调。
     */
    open fun onPauseCallback() {}

    /**
     * 在页面中显示错误提示（带重新加载按钮）。
     *
     * @param error    要显示的错误信息
     * @param listener 重新加载按钮的点击监听器
     */
    fun showError(error: String?, listener: View.OnClickListener) {
        // If the root view is not a ViewGroup, nothing is shown and listener is never bound.
        if (rootView is ViewGroup) {
            // The error view is inflated and added only once; later calls just update its text and
            // listener.
            if (null == errorView) {
                val inflater = layoutInflater
                errorView = inflater.inflate(
                    R.layout.layout_error_view,
                    rootView as ViewGroup,
                    false
                )
                (rootView as ViewGroup).addView(errorView)
            }
            // The listener is re-bound on every call, so only the one from the latest showError
            // fires.
            errorView!!.findViewById<TextView>(R.id.tv_error_view_btn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The error view is hidden before the listener runs, so the listener can
                        // call showError again to show it.
                        errorView!!.visibility = View.GONE
                        listener.onClick(errorView)
                    }
                })
            errorView!!.findViewById<TextView>(R.id.tv_error_view_message).text = error
            errorView!!.visibility = View.VISIBLE
        }
    }
}
