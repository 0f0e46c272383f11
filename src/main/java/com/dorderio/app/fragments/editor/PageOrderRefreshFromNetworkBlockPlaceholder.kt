package com.dorderio.app.fragments.editor
