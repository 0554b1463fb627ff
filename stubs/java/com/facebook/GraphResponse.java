// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the Graph response type; it
// carries nothing.
package com.facebook;

public class GraphResponse {
}
