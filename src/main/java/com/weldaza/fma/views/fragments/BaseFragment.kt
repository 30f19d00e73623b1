package com.weldaza.fma.views.fragments

import androidx.fragment.app.Fragment

/** The app's screens' common fragment base. */
open class BaseFragment : Fragment()
