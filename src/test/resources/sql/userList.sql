select id, name, age, '#{ENV.org.name}' org from #{RESOURCE.table} where age >= #{min} order by id
