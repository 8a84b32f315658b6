/*
 * Empty type for picture-choosing configuration, declaring no members at all.
 */
package media.impl

interface PictureChooseConfig {

}
