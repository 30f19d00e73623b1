package com.weldaza.fma.feature.profile

import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/** The profile editor the class detail screen opens when the studio needs more profile details. */
class EditProfileActivity : BmaAppCompatActivity()
