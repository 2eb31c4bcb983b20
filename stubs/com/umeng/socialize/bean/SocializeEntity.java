// Stand-in for the Umeng share SDK's entity (com.umeng.socialize.bean.SocializeEntity), passed to the
// share listeners; the app never reads it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
