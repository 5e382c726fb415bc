// Stand-in for the host's PublishPathCompass: a plain stand-in; the deployer only hands it to
// FileDistributeShip.
package com.calbedor.components.common.publish.domain.publisher;

public class PublishPathCompass {
}
