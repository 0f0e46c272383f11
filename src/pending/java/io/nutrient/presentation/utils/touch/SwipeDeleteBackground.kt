@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package io.nutrient.presentation.utils.touch

import android.annotation.SuppressLint
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DismissDirection
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * Delete background for the swipe-to-delete option.
 *
 * @param dismissDirection The direction in which the item is being dismissed
 * @param backgroundColor Background color used while the item is dismissed from end to start
 * @param deleteIcon Icon to display for delete
 * @param styling Styling for padding
 * @param modifier Modifier to be applied to the composable
 */
@Composable
internal fun SwipeDeleteBackground(
  dismissDirection: DismissDirection?,
  @ColorInt backgroundColor: Int,
  @DrawableRes deleteIcon: Int,
  styling: SwipeDeleteBackgroundStyling,
  modifier: Modifier,
) {
  // Animates the colour change instead of jumping. Any direction other than EndToStart, including
  // null for no swipe, fades back to white.
  val background by animateColorAsState(
    label = "swipe_to_delete_background",
    targetValue = if (dismissDirection == DismissDirection.EndToStart) {
      // backgroundColor is a packed ARGB @ColorInt, which the Color(Int) constructor reads
      // directly.
      Color(backgroundColor)
    } else {
      Color.White
    },
  )

  // Padding comes after background in the chain, so the colour fills the padded edges too and only
  // the icon is inset.
  Box(
    modifier = modifier
      .fillMaxWidth()
      .background(background)
      .padding(
        start = styling.itemHorizontalPadding,
        end = styling.itemHorizontalPadding,
        top = styling.itemVerticalPadding,
        bottom = styling.itemVerticalPadding,
      ),
    contentAlignment = Alignment.CenterEnd,
  ) {
    // With CenterEnd alignment, the icon sits on the end side, which an EndToStart swipe uncovers.
    // A null description keeps it out of accessibility announcements.
    Icon(
      painter = painterResource(id = deleteIcon),
      contentDescription = null,
      tint = Color.White,
    )
  }
}

@Preview
@Composable
fun SwipeDeleteBackgroundPreview() {
  SwipeDeleteBackground(
    dismissDirection = DismissDirection.EndToStart,
    backgroundColor = ContextCompat.getColor(LocalContext.current, R.color.pspdf__red),
    deleteIcon = R.drawable.pspdf__ic_delete,
    styling = SwipeDeleteBackgroundStyling(),
    modifier = Modifier,
  )
}
