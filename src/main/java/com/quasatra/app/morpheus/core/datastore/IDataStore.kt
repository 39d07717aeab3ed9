/*
 * Write side of the store: extends the read interface with path-based mutations, plus launch-count
 * and data-source hooks.
 */
package com.quasatra.app.morpheus.core.datastore

interface IDataStore : ReadOnlyDataStore {
    fun addComponentLaunchCount(id: String);
    fun addInitActionLaunchCount(id: String);
    fun clean();
    fun createDataSource(dataSourceName: String);
    fun deleteData(path: String);
    fun emptyData(path: String);
    fun insertArrayData(path: String, value: Any, index: Int);
    fun pushArrayData(path: String, value: Any);
    fun setData(path: String, value: Any);
}
