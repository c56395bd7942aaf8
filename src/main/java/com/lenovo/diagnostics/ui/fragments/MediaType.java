/*
 * Tells whether a MediaInfo carries an image id or a video URL.
 */
package com.lenovo.diagnostics.ui.fragments;

enum MediaType {Image, Video}
