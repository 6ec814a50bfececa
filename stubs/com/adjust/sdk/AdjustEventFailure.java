// Stand-in for the attribution SDK's AdjustEventFailure result; nothing is ever reported here.
package com.adjust.sdk;

public class AdjustEventFailure {
}
