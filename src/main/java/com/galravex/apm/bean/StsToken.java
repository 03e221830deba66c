package com.galravex.apm.bean;

/**
 * The decrypted STS token answer: the report platform and its temporary credentials.
 */
public class StsToken {
    /** "tencent" or "aliyun" */
    public String platform;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String project;
    /** host[:port] of the log service */
    public String endpoint;
    public String logStore;
    public Credentials credentials;

    public static class Credentials {
        public String tmpSecretId;
        public String tmpSecretKey;
        public String token;
    }
}
