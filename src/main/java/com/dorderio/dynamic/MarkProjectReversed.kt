/*
 * Persists the project with flag true; a null project is skipped.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.VideoProject

fun markProjectReversed(project: VideoProject?) = project?.persist(true)
