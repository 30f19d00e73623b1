package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.ViewModel

/** The class detail screen's pricing options section. */
class OptionsViewModel : ViewModel()
