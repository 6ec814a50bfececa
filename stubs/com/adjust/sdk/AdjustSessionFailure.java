// Stand-in for the attribution SDK's AdjustSessionFailure result; nothing is ever reported here.
package com.adjust.sdk;

public class AdjustSessionFailure {
}
