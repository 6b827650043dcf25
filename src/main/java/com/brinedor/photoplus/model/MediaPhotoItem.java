/*
 * Declares no fields or methods; instances carry nothing beyond identity.
 */
package com.brinedor.photoplus.model;

public class MediaPhotoItem {
}
