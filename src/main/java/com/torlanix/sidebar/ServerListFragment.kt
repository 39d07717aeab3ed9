/*
 * Builds a list screen in code and fills it once from the subclass's load(). The base class
 * subscribes, turns each row into one line through rowText, routes taps to rowClick and toggles
 * the empty text. Subclasses only supply data and wording. The subscription sits in a disposable
 * set that is cleared with the view, so a late answer never reaches a list that is gone.
 */
package com.torlanix.sidebar

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.views.appcompat.ActionBarFragment
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * A screen that the side bar opens and that lists rows from the shop's server: its title, one line of text a row,
 * and what a tap on a row opens ([rowClick]; null: the rows open nothing). An empty answer shows a word saying so.
 */
abstract class ServerListFragment : ActionBarFragment() {
    private val disposables = CompositeDisposable()

    abstract fun title(): String

    abstract fun load(): Flowable<JsonArray>

    abstract fun rowText(row: JsonObject): String

    /**
     * Read when a row is tapped, not when the list is filled, so an override decides at tap time.
     */
    open val rowClick: ((JsonObject) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            // The ids let onViewCreated find both views with findViewById, since this hierarchy
            // has no layout file.
            addView(ListView(context).apply { id = R.id.sidebar_screen_list })
            addView(TextView(context).apply {
                id = R.id.sidebar_screen_empty
                setText(R.string.sidebar_screen_empty)
                gravity = Gravity.CENTER
                visibility = View.GONE
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitle(title())
        val list = view.findViewById<ListView>(R.id.sidebar_screen_list)
        val empty = view.findViewById<TextView>(R.id.sidebar_screen_empty)
        disposables.add(load().observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : NySubscriber<JsonArray>() {
            override fun onNext(result: JsonArray) {
                // Every element must be a JSON object, because asJsonObject throws on any other
                // element and the list is then never filled.
                val rows = result.map { it.asJsonObject }
                list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, rows.map(::rowText))
                // The position indexes rows, which is in the same order as the adapter's texts
                // because both come from one list. With rowClick null a tap does nothing.
                list.setOnItemClickListener { _, _, position, _ -> rowClick?.invoke(rows[position]) }
                // Only zero rows shows the empty text. A later emission with rows hides it again.
                empty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            }
        }))
    }

    override fun onDestroyView() {
        // clear, not dispose, keeps the set usable, so a recreated view can add its new
        // subscription to it.
        disposables.clear()
        super.onDestroyView()
    }
}
