/*
 * Declares the injection entry point that receives a VideoEditorActivity whose members are to be
 * injected.
 */
package com.dorderio.dynamic;

@aa.a_2(topLevelClass = VideoEditorActivity.class)
@ca.e_2
@m9.e_2(o9.a_2.class)
public interface VideoEditorInjector
{
    void injectMembers(VideoEditorActivity activity);
}
