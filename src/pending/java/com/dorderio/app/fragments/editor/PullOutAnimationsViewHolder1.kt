/*
 * Handles a tap on an animation entry, where index 0 clears the animation and any other index
 * applies that name. If elements are selected on the current page, each element and the page's
 * elementAnimations map get the choice, and the element is dropped from the animation groups.
 * Otherwise the choice is set on every page when animation is shared, else only on the current
 * page. Then page properties are refreshed and the changed entries are notified.
 */
package com.dorderio.app.fragments.editor

private class PullOutAnimationsViewHolder(
        private val animations: PullOutAnimations
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val clickedAnimation = animations.animationNames[index]
        // Index 0 means no animation and maps to null, while index 2, for example, keeps
        // animationNames[2].
        val correctedIndex = if (index == 0) null else clickedAnimation

        val previousAnimation = animations.currentAnimation ?: animations.animationNames.firstOrNull()
        // When elements are selected, the previous state is the set of their animations, which can
        // hold several values.
        val previousAnimations = animations.animatableElements?.map { it.animation }?.toSet() ?: setOf(previousAnimation)

        val current = animations.currentAnimation

        if (!animations.animatableElements.isNullOrEmpty()) {
            val page = animations.currentPage
            if (page != null) {
                val selectedAnimations = page.elementAnimations ?: mutableMapOf()

                animations.animatableElements!!.forEach { element ->
                    if (correctedIndex == null) {
                        element.animation = null
                        selectedAnimations.remove(element.id)
                    } else {
                        element.animation = correctedIndex
                        selectedAnimations[element.id] = correctedIndex
                    }

                    page.animationGroups?.iterator()?.apply {
                        while (hasNext()) {
                            // Only the first value of each group is read as its list of element
                            // ids. A group left with no ids is removed through the iterator.
                            val otherElementIds = next().values.firstOrNull() as? MutableList<String>

                            otherElementIds?.apply {
                                remove(element.id)

                                if (isEmpty())
                                    remove()
                            }
                        }
                    }
                }

                // A map newly created above is attached to the page only here, after it has been
                // filled.
                if (page.elementAnimations == null)
                    page.elementAnimations = selectedAnimations
            }
        } else {
            val project = animations.project

            if (project.isAnimationShared())
                project.pages.forEach { it.animation = correctedIndex }
            else
                animations.currentPage?.animation = correctedIndex
        }

        val shouldUpdateBgAlpha = (animations.animatableElements == null || animations.animatableElements!!.isEmpty()) && correctedIndex != current
        val shouldUpdateElementAlphas = !animations.animatableElements.isNullOrEmpty() && correctedIndex != current
        animations.updatePageProperties(shouldUpdateBgAlpha, shouldUpdateElementAlphas)

        // More than one previous animation means the selection was mixed, so each of those entries
        // is refreshed.
        if (previousAnimations.size > 1) {
            for (animation in previousAnimations) {
                animations.notifyItemChanged(animation)
            }
        } else if (correctedIndex != previousAnimation) {
            animations.notifyItemChanged(previousAnimation)
        }

        if (correctedIndex != previousAnimation)
            animations.notifyItemChanged(clickedAnimation) // Select
    }
}
