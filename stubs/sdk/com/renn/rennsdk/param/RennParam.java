// Stand-in for the Renren SDK: the parameters of one request.
package com.renn.rennsdk.param;

public abstract class RennParam {
}
