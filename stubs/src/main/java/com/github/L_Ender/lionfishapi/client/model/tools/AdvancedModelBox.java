// Stand-in for the targeted mod's AdvancedModelBox: only the members this project calls or its mixins name.
package com.github.L_Ender.lionfishapi.client.model.tools;

public class AdvancedModelBox extends BasicModelPart {
}
