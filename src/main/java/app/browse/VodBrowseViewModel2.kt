package app.browse

import com.drareza.data.api.VodBrowseApiService
import com.drareza.data.repository.WatchProgressRepository
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import favorites.FavoritesManager

/**
 * VOD browse view model; all behaviour comes from [BrowseViewModel].
 */
class VodBrowseViewModel2(service: VodBrowseApiService, repository: WatchProgressRepository, parentalControls: ParentalControls, adultContentRegistry: AdultContentRegistry, favoritesManager: FavoritesManager, browseRepositories: BrowseSection) : BrowseViewModel(service, repository, parentalControls, adultContentRegistry, favoritesManager, browseRepositories)
