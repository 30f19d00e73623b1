package com.weldaza.fma.model

/** The credit card a client keeps on file at a site (its fields join as their callers are built). */
class ClientCreditCard
