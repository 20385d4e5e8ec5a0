package se.telnolio.sveid2fa

/** The about screen's view model; the screen binds no values of it. */
class AboutViewModel
