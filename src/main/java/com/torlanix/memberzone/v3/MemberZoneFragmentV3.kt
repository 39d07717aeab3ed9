package com.torlanix.memberzone.v3

import androidx.fragment.app.Fragment
import com.torlanix.R

/** The member zone, a root page of the home screen; its content comes with the member-zone issue. */
open class MemberZoneFragmentV3 : Fragment(R.layout.fragment_root_page)
