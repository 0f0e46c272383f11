package io.nutrient.presentation.utils.touch

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Zero defaults put the icon flush against the item edges.
 */
public data class SwipeDeleteBackgroundStyling(
  /**
   * Horizontal padding for the item in the list.
   */
  val itemHorizontalPadding: Dp = 0.dp,

  /**
   * Vertical padding for the item in the list.
   */
  val itemVerticalPadding: Dp = 0.dp,
)
