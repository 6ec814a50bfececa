// Stand-in for the attribution SDK's AdjustSessionSuccess result; nothing is ever reported here.
package com.adjust.sdk;

public class AdjustSessionSuccess {
}
