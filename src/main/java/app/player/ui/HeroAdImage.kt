package app.player.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import app.image.CronetImageLoader
import com.drareza.data.model.HeroAd

/**
 * The backdrop of one hero ad, filling the carousel box. The bitmap comes from [imageLoader] at the
 * size the carousel preloads (960x540); nothing is drawn until it has loaded or when it fails.
 */
@Composable
fun HeroAdImage(ad: HeroAd, imageLoader: CronetImageLoader) {
    val bitmap by produceState<Bitmap?>(null, ad.backdropUrl) {
        value = try {
            imageLoader.getImage(ad.backdropUrl, 960, 540)
        } catch (e: Exception) {
            null
        }
    }
    bitmap?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = ad.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}
