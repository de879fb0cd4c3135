// Stand-in for Umeng's share service (not here): the entity a share reports on.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
