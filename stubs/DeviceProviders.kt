// Stand-ins for the phone's contacts and media providers, which Robolectric doesn't have: each is a
// ContentProvider over an in-memory SQLite table whose query() runs the caller's own projection, selection,
// arguments and sort order, and whose insert() adds a row. Tests register them under their authorities.
package stubs

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.MediaStore.Images.Media

open class TableProvider(private val columns: List<String>) : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY, ${columns.joinToString()})")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        db.query("rows", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("rows", null, values))

    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}

/** The contacts provider (authority com.android.contacts): the rows of Phone.CONTENT_URI, read only with READ_CONTACTS. */
class ContactsProviderStub : TableProvider(listOf(Phone.DISPLAY_NAME, Phone.NUMBER)) {
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        if (context!!.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            throw SecurityException("Permission Denial: reading contacts requires ${Manifest.permission.READ_CONTACTS}")
        return super.query(uri, projection, selection, selectionArgs, sortOrder)
    }
}

/** The media provider (authority media): the rows of Images.Media.EXTERNAL_CONTENT_URI. */
class MediaProviderStub : TableProvider(listOf(Media.DISPLAY_NAME, Media.DATA, Media.LATITUDE, Media.LONGITUDE, Media.DATE_TAKEN))
