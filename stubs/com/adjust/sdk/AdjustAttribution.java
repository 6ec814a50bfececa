// Stand-in for the attribution SDK's AdjustAttribution result; nothing is ever reported here.
package com.adjust.sdk;

public class AdjustAttribution {
}
