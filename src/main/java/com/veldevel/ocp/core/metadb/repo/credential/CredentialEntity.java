package com.veldevel.ocp.core.metadb.repo.credential;

public class CredentialEntity {
}
