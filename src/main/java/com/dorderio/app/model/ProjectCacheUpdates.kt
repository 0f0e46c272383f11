package com.dorderio.app.model

/** Puts [project] in place of its older copies in the project lists kept in [Cache]. */
fun updateCache(project: Project) {
    for (list in Cache.projects.values) {
        synchronized(list) {
            list.indices.filter { list[it] == project }.forEach { list[it] = project }
        }
    }
}
