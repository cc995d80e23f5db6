package com.example.testandroidapp02.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.example.testandroidapp02.api.Friend
import com.example.testandroidapp02.api.MonumentApi
import com.example.testandroidapp02.api.MonumentPhoto
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Écran principal après connexion.
 *
 * ── Ce que fait cet écran au démarrage ──────────────────────────────────────
 *
 * Si les permissions sont déjà accordées, la synchronisation démarre
 * directement. Sinon, un écran explique les deux autorisations nécessaires
 * avant de les demander.
 *
 * La synchronisation enchaîne trois étapes :
 *
 * 1. ANALYSE DES PHOTOS
 *    → Cherche dans les images du téléphone les fichiers nommés "monument_*"
 *    → Pour chaque photo non déjà uploadée :
 *       a. Extrait le nom du monument depuis le nom du fichier
 *          ex: "monument_Tour_Eiffel.jpg" → "Tour Eiffel"
 *       b. Lit la géolocalisation fournie par MediaStore
 *       c. Envoie la photo au serveur
 *    → Enregistre la liste des photos déjà uploadées dans SharedPreferences
 *      pour ne pas les réuploader à la prochaine ouverture
 *
 * 2. ANALYSE DES CONTACTS
 *    → Lit le répertoire via ContentResolver
 *    → Envoie les numéros de téléphone au serveur, qui renvoie les amis Monument
 *
 * 3. RÉCUPÉRATION DES PHOTOS DU SERVEUR
 *
 * ── Permissions ─────────────────────────────────────────────────────────────
 *
 *   READ_CONTACTS  → lire le répertoire
 *   READ_MEDIA_IMAGES (Android 13+) ou READ_EXTERNAL_STORAGE (Android 12-)
 *                  → lire les photos
 *
 * Une seule demande regroupe les permissions manquantes.
 */
@Composable
fun MainScreen(token: String, displayName: String, modifier: Modifier = Modifier) {
    val context  = LocalContext.current
    val scope    = rememberCoroutineScope()
    // The file name "monument" and the key "uploaded" must stay unchanged. Otherwise the record of
    // past uploads is lost and every photo is sent again.
    val prefs    = context.getSharedPreferences("monument", Context.MODE_PRIVATE)

    // États pour les résultats de synchronisation
    var friends      by remember { mutableStateOf<List<Friend>>(emptyList()) }
    var serverPhotos by remember { mutableStateOf<List<MonumentPhoto>>(emptyList()) }
    var uploadedCount by remember { mutableStateOf(0) }
    var statusMsg    by remember { mutableStateOf("Analyse en cours…") }
    var isDone       by remember { mutableStateOf(false) }

    // Indique qu'on a la permission READ_MEDIA_VISUAL_USER_SELECTED (Android 14+)
    // mais PAS la permission complète → on ne voit que les photos choisies par
    // l'utilisateur, pas la galerie entière. On affiche un bandeau pour lui
    // expliquer comment élargir l'accès dans les réglages Android.
    var photoAccessPartial by remember { mutableStateOf(false) }

    // --- Permissions ---------------------------------------------------------
    //
    // Android 13 (API 33) a séparé les permissions photos :
    //   READ_EXTERNAL_STORAGE → ne donne plus accès aux images
    //   READ_MEDIA_IMAGES     → accès complet aux images (toutes les photos)
    //   READ_MEDIA_VISUAL_USER_SELECTED → accès partiel, choisi par l'utilisateur
    //                                     (disponible à partir d'Android 14 / API 34)
    //
    // L'utilisateur choisit le niveau d'accès directement dans le dialogue
    // système d'Android quand il donne la permission. On ne peut pas choisir
    // pour lui. Si il donne l'accès partiel, on ne voit que les images qu'il
    // a cochées.
    val mediaImagePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        Manifest.permission.READ_MEDIA_IMAGES
    else
        Manifest.permission.READ_EXTERNAL_STORAGE

    // This flag is the only gate for the partial permission string. Below API 34 that permission
    // is never requested or checked.
    val isAndroid14Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    // Affiche l'écran d'explication avant la demande système des permissions
    var showRationale by remember { mutableStateOf(false) }

    // These helpers take the context as a parameter, so the launcher callback and the effect can
    // share them.
    fun hasFullPhotoAccess(context: Context, photoPermission: String): Boolean =
        ContextCompat.checkSelfPermission(context, photoPermission) == PackageManager.PERMISSION_GRANTED

    fun hasPartialPhotoAccess(isAndroid14Plus: Boolean, context: Context): Boolean =
        isAndroid14Plus &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) ==
                PackageManager.PERMISSION_GRANTED

    fun neededPermissions(context: Context, photoPermission: String, isAndroid14Plus: Boolean): List<String> =
        buildList {
            // CONTACTS : pas de niveaux partiels, binaire oui/non
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) add(Manifest.permission.READ_CONTACTS)

            // Nothing is requested for photos once either full or partial access is held. A user
            // who picked "select photos" is therefore not asked again on later launches.
            if (!hasFullPhotoAccess(context, photoPermission) && !hasPartialPhotoAccess(isAndroid14Plus, context)) {
                add(photoPermission)
                // On Android 14+, requesting the partial permission together with
                // READ_MEDIA_IMAGES lets the system dialog offer the "select photos" choice.
                if (isAndroid14Plus) add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            }
        }

    // Après la réponse de l'utilisateur, on recalcule l'accès partiel aux
    // photos puis on lance la synchronisation.
    val permissionsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // The grant map passed to the callback is not read. Access is checked again from the real
        // permission state, and the sync starts whatever the user answered.
        showRationale = false
        // Partial access means the user allowed only selected images and did not grant the full
        // photo permission. This matches the check done at first launch.
        photoAccessPartial = !hasFullPhotoAccess(context, mediaImagePermission) &&
                hasPartialPhotoAccess(isAndroid14Plus, context)
        runSync(
            scope = scope,
            prefs = prefs,
            token = token,
            statusMsg = { statusMsg = it },
            context = context,
            uploadedCount = { uploadedCount = it },
            friends = { friends = it },
            serverPhotos = { serverPhotos = it },
            done = { isDone = it }
        )
    }

    // Ouvre cet effet une seule fois au chargement de l'écran
    LaunchedEffect(Unit) {
        val photoAccessOk = ContextCompat.checkSelfPermission(context, mediaImagePermission) ==
                PackageManager.PERMISSION_GRANTED
        // This is the same test as hasPartialPhotoAccess, written inline. Both places must agree
        // for the banner to appear the same way at launch and after the dialog.
        photoAccessPartial = !photoAccessOk && isAndroid14Plus &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) ==
                PackageManager.PERMISSION_GRANTED

        val missing = neededPermissions(context, mediaImagePermission, isAndroid14Plus)

        // When everything is already granted, the explanation screen is never shown. Otherwise the
        // sync waits until the user taps "Continuer" and answers the system dialog.
        if (missing.isEmpty()) {
            runSync(
                scope = scope,
                prefs = prefs,
                token = token,
                statusMsg = { statusMsg = it },
                context = context,
                uploadedCount = { uploadedCount = it },
                friends = { friends = it },
                serverPhotos = { serverPhotos = it },
                done = { isDone = it }
            )
        } else {
            showRationale = true
        }
    }

    // --- Écran d'explication des permissions ---------------------------------
    if (showRationale) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Avant de continuer",
                style = MaterialTheme.typography.headlineSmall
            )
            Spacer(Modifier.height(24.dp))
            Text(
                text = "Monument a besoin de deux autorisations pour fonctionner :",
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(20.dp))
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Contacts", style = MaterialTheme.typography.titleSmall)
                    Text(
                        "Pour retrouver vos amis qui utilisent Monument.",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Photos", style = MaterialTheme.typography.titleSmall)
                    Text(
                        "Pour détecter vos photos nommées \"monument_*\".",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Spacer(Modifier.height(32.dp))
            Button(
                onClick = {
                    permissionsLauncher.launch(
                        neededPermissions(context, mediaImagePermission, isAndroid14Plus).toTypedArray()
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
            ) {
                Text("Continuer")
            }
        }
        // While the explanation screen is shown, this return skips the main UI entirely. The
        // permission callback clears showRationale to bring the main UI back.
        return
    }

    // --- UI ------------------------------------------------------------------
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Bonjour $displayName",
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(Modifier.height(4.dp))

        // isDone becomes true on success and on error alike. The spinner shows only while a sync
        // is running or before one has started.
        if (!isDone) {
            // Barre de progression pendant la synchronisation
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text(statusMsg, style = MaterialTheme.typography.bodySmall)
            }
        } else {
            Text(statusMsg, style = MaterialTheme.typography.bodySmall)
        }

        // ── Bandeau d'accès partiel aux photos (Android 14+) ─────────────────
        // L'utilisateur a choisi "Sélectionner les photos" dans le dialogue
        // système, ce qui ne lui donne accès qu'à quelques images au lieu de
        // toute la galerie. On l'informe de manière non bloquante ; un appui
        // sur la carte ouvre directement les réglages de l'application.
        if (photoAccessPartial) {
            Spacer(Modifier.height(8.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer
                ),
                onClick = {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // The "package" URI with this app's own package name opens the settings
                        // page of this app, not the general settings list.
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    context.startActivity(intent)
                }
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(
                        text  = "⚠️ Accès aux photos limité",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onErrorContainer
                    )
                    Text(
                        text  = "Vous avez donné accès à quelques images seulement " +
                                "au lieu de toute la galerie. " +
                                "\n Les photos nommées \"monument_*\" ne seront pas détectées. " +
                                "\nPour modifier :  Réglages → Applications → Monument → Accès aux contenus",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onErrorContainer
                    )
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        // --- Amis sur Monument -----------------------------------------------
        Text(
            text = "Amis sur Monument (${friends.size})",
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.height(8.dp))

        if (friends.isEmpty()) {
            Text(
                text = "Aucun ami trouvé dans vos contacts.",
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            friends.forEach { friend ->
                Card(modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(friend.displayName, style = MaterialTheme.typography.bodyLarge)
                        Text(friend.phone,       style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        // --- Photos de monuments ---------------------------------------------
        val uploadMsg = if (uploadedCount > 0) " (+$uploadedCount uploadées)" else ""
        Text(
            text = "Photos de monuments (${serverPhotos.size})$uploadMsg",
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.height(8.dp))

        if (serverPhotos.isEmpty()) {
            Text(
                text = "Aucune photo trouvée.\nNommez vos photos \"monument_nom\" pour qu'elles soient détectées.",
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            serverPhotos.forEach { photo ->
                Card(modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(photo.name, style = MaterialTheme.typography.bodyLarge)
                        Text(
                            "Par ${photo.user} • ${photo.date.take(10)}",
                            style = MaterialTheme.typography.bodySmall
                        )
                        Text(
                            "📍 ${photo.lat}, ${photo.lng}",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Fonction de synchronisation principale
// ---------------------------------------------------------------------------

private fun runSync(
    scope: CoroutineScope,
    prefs: SharedPreferences,
    token: String,
    statusMsg: (String) -> Unit,
    context: Context,
    uploadedCount: (Int) -> Unit,
    friends: (List<Friend>) -> Unit,
    serverPhotos: (List<MonumentPhoto>) -> Unit,
    done: (Boolean) -> Unit
) {
    // The coroutine belongs to the composition scope. Leaving MainScreen cancels the sync midway;
    // the photos uploaded before that stay in the saved set.
    scope.launch {
        try {
            // --- Étape 1 : upload des nouvelles photos monument_* ---------------
            statusMsg("Recherche des photos monument_…")
            // The MediaStore query and the file reads block, so they run on Dispatchers.IO. The
            // state callbacks are then called back on the scope's own dispatcher.
            val photos = withContext(Dispatchers.IO) { findMonumentPhotos(context) }
            // getStringSet must not have the returned set modified, so it is copied into a new
            // mutable set. The emptySet() default means a missing key never gives null here.
            val alreadyUploaded = prefs.getStringSet("uploaded", emptySet())!!.toMutableSet()

            var count = 0
            for (photo in photos) {
                // Photos are skipped by file name only, not by path. Two files with the same name
                // in different folders count as one, and only the first one met in DATE_TAKEN DESC
                // order gets uploaded.
                if (photo.fileName in alreadyUploaded) continue

                statusMsg("Upload : ${photo.fileName}")
                val fileBytes = withContext(Dispatchers.IO) { File(photo.filePath).readBytes() }
                // Example: "monument_Tour_Eiffel.jpg" gives "Tour Eiffel". Only the last dot is
                // cut, so "monument_St.Paul.png" gives "St.Paul". A name with no dot keeps its
                // whole text after the prefix.
                val monumentName = photo.fileName
                    .removePrefix("monument_")
                    .substringBeforeLast(".")  // enlève l'extension
                    .replace("_", " ")

                MonumentApi.uploadPhoto(token, fileBytes, photo.fileName, monumentName, photo.lat, photo.lng)
                // The name is recorded only after uploadPhoto returns. A photo whose upload throws
                // is never marked as uploaded.
                alreadyUploaded.add(photo.fileName)
                // Saved for future sessions after each upload, so a later failure in this run
                // doesn't send it again.
                prefs.edit { putStringSet("uploaded", alreadyUploaded) }
                count++
            }

            // This counts only the uploads made in this run. Photos skipped through the saved set
            // are not included.
            uploadedCount(count)

            // --- Étape 2 : analyse des contacts ----------------------------------
            statusMsg("Recherche de vos amis…")
            // Without READ_CONTACTS the contacts query throws. A refused permission sends an empty
            // list instead, so the server photos are still fetched.
            val contactPhones = if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) withContext(Dispatchers.IO) { readContacts(context) } else emptyList()
            val foundFriends = MonumentApi.syncContacts(token, contactPhones)
            friends(foundFriends)

            // --- Étape 3 : charger les photos du serveur -------------------------
            statusMsg("Récupération des photos…")
            serverPhotos(MonumentApi.getPhotos(token))

            statusMsg("Prêt")
            done(true)

        } catch (e: Exception) {
            // Any failure in any step ends the whole sync. The later steps are not tried, and the
            // friend and photo lists keep their previous values.
            statusMsg("Erreur : ${e.message}")
            // done is set to true on failure as well, so the spinner stops and statusMsg shows the
            // error text in its place.
            done(true)
        }
    }
}

// ---------------------------------------------------------------------------
// Lecture du répertoire Android
// ---------------------------------------------------------------------------

/**
 * Lit tous les numéros de téléphone du répertoire Android.
 *
 * Retourne une liste de paires (displayName, phoneNumber).
 *
 * Le ContentResolver est l'interface Android pour accéder aux "fournisseurs"
 * de données partagées (contacts, photos, SMS, etc.). On lui donne une URI
 * (l'adresse de la donnée) et il retourne un Cursor (un curseur de lecture
 * semblable à un ResultSet JDBC).
 *
 * URI utilisée : ContactsContract.CommonDataKinds.Phone.CONTENT_URI
 * Elle donne accès à tous les numéros de téléphone de tous les contacts.
 *
 * IMPORTANT : ce code nécessite la permission READ_CONTACTS.
 */
fun readContacts(context: Context): List<Pair<String, String>> {
    val contacts = mutableListOf<Pair<String, String>>()

    // If the query returns null, for example when no provider answers, the result is an empty list
    // and not an error.
    context.contentResolver.query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  // nom du contact
            ContactsContract.CommonDataKinds.Phone.NUMBER          // numéro de téléphone
        ),
        null, null,
        // On trie par nom pour avoir une liste propre dans l'UI
        "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC"
    )?.use { cursor ->

        // getColumnIndex retourne la position de la colonne dans le curseur
        val nameIdx   = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
        val numberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)

        // On itère ligne par ligne (comme un ResultSet.next() en JDBC)
        while (cursor.moveToNext()) {
            // A row with a null name or a null number is dropped, so every pair sent to the server
            // has both values.
            val name   = cursor.getString(nameIdx)   ?: continue
            val number = cursor.getString(numberIdx) ?: continue
            // A contact with several numbers yields one pair per number, all under the same name.
            contacts.add(name to number)  // paire Kotlin
        }
    }

    return contacts
}

// ---------------------------------------------------------------------------
// Lecture des photos monument_* du téléphone
// ---------------------------------------------------------------------------

/**
 * Cherche toutes les images dont le nom de fichier commence par "monument_".
 *
 * MediaStore.Images est la "bibliothèque image" d'Android : tous les fichiers
 * image reconnus par le système (photos, screenshots, etc.) y sont référencés.
 * On interroge cette base de données avec un filtre LIKE sur DISPLAY_NAME.
 *
 * LocalPhoto regroupe les métadonnées nécessaires pour l'upload.
 */
fun findMonumentPhotos(context: Context): List<LocalPhoto> {
    val photos = mutableListOf<LocalPhoto>()

    context.contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        arrayOf(
            MediaStore.Images.Media.DISPLAY_NAME,    // nom du fichier
            MediaStore.Images.Media.DATA,            // chemin absolu du fichier
            MediaStore.Images.Media.LATITUDE,        // géolocalisation EXIF (ou 0.0)
            MediaStore.Images.Media.LONGITUDE
        ),
        // Filtre : uniquement les fichiers commençant par "monument_"
        "${MediaStore.Images.Media.DISPLAY_NAME} LIKE ?",
        // "?" est remplacé par la valeur dans arrayOf() — évite les injections
        arrayOf("monument_%"),
        "${MediaStore.Images.Media.DATE_TAKEN} DESC"  // les plus récentes en premier
    )?.use { cursor ->
        val nameIdx  = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
        // The absolute path read from DATA is later opened directly with File(...).readBytes()
        // during the upload.
        val pathIdx  = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        val latIdx   = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)
        val lngIdx   = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)

        while (cursor.moveToNext()) {
            // "_" is a LIKE wildcard, so "monument%" names such as "monuments.jpg" match too; they are skipped.
            if (cursor.getString(nameIdx)?.startsWith("monument_", ignoreCase = true) != true) continue
            photos.add(LocalPhoto(
                fileName = cursor.getString(nameIdx) ?: "",
                filePath = cursor.getString(pathIdx) ?: "",
                lat      = cursor.getDouble(latIdx),
                lng      = cursor.getDouble(lngIdx)
            ))
        }
    }

    return photos
}

/** Photo locale trouvée dans MediaStore. */
data class LocalPhoto(val fileName: String, val filePath: String, val lat: Double, val lng: Double)
