package com.torlanix.trace.pager

import androidx.fragment.app.Fragment
import com.torlanix.R

/** The member's trace (favourites) list, a root page of the home screen. */
open class TraceListTabFragment : Fragment(R.layout.fragment_root_page)
