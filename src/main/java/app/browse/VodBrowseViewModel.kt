package app.browse

import com.drareza.data.api.VodBrowseApiService
import com.drareza.data.repository.WatchProgressRepository
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import favorites.FavoritesManager

/**
 * The home VOD browse view model (route home -> MainScreen); all behaviour comes from
 * [BrowseViewModel].
 */
class VodBrowseViewModel(service: VodBrowseApiService, repository: WatchProgressRepository, parentalControls: ParentalControls, adultContentRegistry: AdultContentRegistry, favoritesManager: FavoritesManager, section: BrowseSection) : BrowseViewModel(service, repository, parentalControls, adultContentRegistry, favoritesManager, section)
