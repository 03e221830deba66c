package com.galravex.apm.bean;

/**
 * The upload policy answer: where crash files go (endpoint), their key ("${filename}" is replaced)
 * and the signing fields of the two platforms.
 */
public class UploadFilePolicy {
    public String endpoint;
    public String key;
    public String policy;
    /** aliyun */
    public String ossAccessKeyId;
    public String signature;
    /** tencent */
    public String qSignAlgorithm;
    public String qAk;
    public String qKeyTime;
    public String qSignature;
}
