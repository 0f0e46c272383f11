package com.dorderio.app.utilities

/** The audio and video tools of the dynamic module, as `FfmpegToolsHolder` hands them out. */
interface AudioProbe
