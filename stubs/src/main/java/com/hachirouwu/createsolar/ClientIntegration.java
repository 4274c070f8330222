// Stand-in for the targeted mod's ClientIntegration: only the members this project calls or its mixins name.
package com.hachirouwu.createsolar;

public class ClientIntegration {
}
