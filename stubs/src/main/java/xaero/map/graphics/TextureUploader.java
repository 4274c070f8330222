// Stand-in for the targeted mod's TextureUploader: only the members this project calls or its mixins name.
package xaero.map.graphics;

public class TextureUploader {
}
