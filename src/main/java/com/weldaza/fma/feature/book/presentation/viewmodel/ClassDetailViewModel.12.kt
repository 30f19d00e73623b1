/*
 * Takes a GetWapLocations interactor and keeps a mutable ClassDetailViewState, starting from its
 * defaults.
 */
import com.weldaza.fma.feature.location.domain.interactor.GetWapLocations

    getWapGlobalSettings: GetWapLocations,

    private var classSessionState = ClassDetailViewState()
