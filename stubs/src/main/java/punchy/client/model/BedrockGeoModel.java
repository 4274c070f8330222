// Stand-in for the targeted mod's BedrockGeoModel: only the members this project calls or its mixins name.
package punchy.client.model;

public class BedrockGeoModel {
}
