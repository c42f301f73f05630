package app.content

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.image.CronetImageLoader

/**
 * Actor / person detail (route actor_detail/{personId}/{personName}): the person's header
 * (name, photo, birth, place, biography) and the filmography as two rows, movies and series.
 * A movie card opens [onMovieClick] with its stream id, a series card [onSeriesClick] with its
 * series id. The load starts once per person id (ActorDetailViewModel.loadPerson).
 */
@Composable
fun PersonDetailScreen(
    personId: Int,
    personName: String,
    onMovieClick: (String) -> Unit,
    onSeriesClick: (String) -> Unit,
    onBack: () -> Unit,
    imageLoader: CronetImageLoader?,
    viewModel: ActorDetailViewModel? = null,
) {
    val vm = viewModel ?: hiltViewModel<ActorDetailViewModel>()
    LaunchedEffect(personId) { vm.loadPerson(personId, personName) }
    BackHandler { onBack() }

    val person by vm.uiState.collectAsState()
    val movies by vm.movies.collectAsState()
    val series by vm.series.collectAsState()
    val loadingDetails by vm.loadingDetails.collectAsState()

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFF161717)),
        contentPadding = PaddingValues(horizontal = 48.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                PersonImage(person?.profilePath, imageLoader, Modifier.size(120.dp, 160.dp))
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(person?.name ?: personName, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    person?.knownForDepartment?.let { Text(it, color = Color(0xFF9AA0A6), fontSize = 14.sp) }
                    val born = listOfNotNull(person?.birthday, person?.placeOfBirth).joinToString(" \u2022 ")
                    if (born.isNotEmpty()) Text(born, color = Color(0xFF9AA0A6), fontSize = 14.sp)
                    person?.deathday?.let { Text("\u2020 $it", color = Color(0xFF9AA0A6), fontSize = 14.sp) }
                    person?.biography?.takeIf { it.isNotBlank() }?.let {
                        Text(it, color = Color.White, fontSize = 14.sp, maxLines = 5, overflow = TextOverflow.Ellipsis)
                    }
                    if (loadingDetails && person == null) CircularProgressIndicator(color = Color(0xFF00A8E1))
                }
            }
        }
        if (movies.isNotEmpty()) {
            item { Text("Movies", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(movies, key = { "m" + it.streamId }) { movie ->
                        FilmographyCard(movie.name, movie.streamIcon, imageLoader) { onMovieClick(movie.streamId) }
                    }
                }
            }
        }
        if (series.isNotEmpty()) {
            item { Text("Series", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(series, key = { "s" + it.seriesId }) { s ->
                        FilmographyCard(s.name, s.cover, imageLoader) { onSeriesClick(s.seriesId) }
                    }
                }
            }
        }
    }
}

@Composable
private fun FilmographyCard(title: String, imageUrl: String?, imageLoader: CronetImageLoader?, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .width(140.dp)
            .onFocusChanged { focused = it.isFocused }
            .border(2.dp, if (focused) Color(0xFF00A8E1) else Color.Transparent, RoundedCornerShape(6.dp))
            .clickable { onClick() }
            .focusable(),
    ) {
        PersonImage(imageUrl, imageLoader, Modifier.width(140.dp).height(200.dp).clip(RoundedCornerShape(6.dp)))
        Spacer(Modifier.height(4.dp))
        Text(title, color = Color.White, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(4.dp))
    }
}

@Composable
private fun PersonImage(url: String?, imageLoader: CronetImageLoader?, modifier: Modifier) {
    val bitmap by produceState<Bitmap?>(null, url, imageLoader) {
        value = if (url.isNullOrBlank() || imageLoader == null) null else try {
            imageLoader.getImage(url, 280, 400)
        } catch (e: Exception) {
            null
        }
    }
    Box(modifier.background(Color(0xFF242626))) {
        bitmap?.let { Image(it.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
    }
}
