/*
 * Carries a landscape's surprise menu UI, which may be null.
 */
package yo.lib.mp.model.landscape

import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuUi

class LandscapeManifest(val surpriseMenuUi: LandscapeSurpriseMenuUi?)
